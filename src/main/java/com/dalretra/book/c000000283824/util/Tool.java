/*
 * Writes log lines under the tag cartoonbook: printLog at info level, printErrorLog at error
 * level.
 */
package com.dalretra.book.c000000283824.util;

import android.util.Log;

public class Tool {

	private static final String TAG = "cartoonbook";

	public static void printLog(String msg) {
		Log.i(TAG, msg);
	}

	public static void printErrorLog(String msg) {
		Log.e(TAG, msg);
	}
}
