/*
 * Gathers small helpers for the app. An instance wraps the private preferences file cartoonbook,
 * and static methods cover external storage, copying the bundled first episode, network state,
 * toasts, paging of episode lists and time formatting.
 */
package com.dalretra.book.c000000283824.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统工具类
 */
public class SysUtil {

	/**
	 * Every SysUtil instance opens this same file, so a value saved on one screen, such as the
	 * last viewing TMBPlayer stores, can be read on another.
	 */
	private static final String PREFERENCES_NAME = "cartoonbook";

	private SharedPreferences preferences;

	public SysUtil(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously before returning.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡上的目录，不存在时创建
	 */
	public static String getDownloadFolderPath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// The result of mkdirs is not checked, so the path is returned whether the folder was just
		// created or already existed.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 把内置的第一集复制到SD卡上，已有时不再复制
	 */
	public static void copyResToSdcard(Context context, String folder) {
		File file = new File(getDownloadFolderPath(folder), context.getResources().getString(R.string.first_session_video_name));
		// An existing file with that name counts as already copied.
		if (file.exists()) {
			return;
		}
		try {
			InputStream in = context.getResources().openRawResource(R.raw.c000000283824);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// The partial file is removed so the exists check does not take it as finished on the
			// next call.
			file.delete();
			Tool.printErrorLog("copyResToSdcard: " + e);
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when there is no ConnectivityManager or no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static String getNetworkMode(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// "none" without an active network, otherwise the platform's type name, such as WIFI.
		return info == null ? "none" : info.getTypeName();
	}

	public static boolean checkNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Needs an active network that is also connected.
		return info != null && info.isConnected();
	}

	public static String getStringById(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static void showTip(Context context, int id) {
		showTip(context, getStringById(context, id));
	}

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 第page页(从1起)的分集
	 */
	public static List<Session> getSubList(List<Session> sessions, int page, int pageSize) {
		// Pages count from 1. Example: 25 sessions, page 2, pageSize 20 give from = 20 and end =
		// min(40, 25) = 25, five sessions. Page 0 or a page past the end gives an empty list. The
		// result is a new ArrayList, not a view of the source.
		int from = (page - 1) * pageSize;
		if (page < 1 || from >= sessions.size()) {
			return new ArrayList<Session>();
		}
		return new ArrayList<Session>(sessions.subList(from, Math.min(from + pageSize, sessions.size())));
	}

	/**
	 * 每页一个标签，如 "1-20"、"21-25"
	 */
	public static String[] int2PageArray(int count, int pageSize) {
		// Rounds up: count 25 with pageSize 20 gives two labels, 1-20 and 21-25; count 0 gives
		// none.
		String[] pages = new String[(count + pageSize - 1) / pageSize];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = (i * pageSize + 1) + "-" + Math.min((i + 1) * pageSize, count);
		}
		return pages;
	}

	/**
	 * 毫秒转为 时:分:秒
	 */
	public static String timeFormat(int millis) {
		// Negative input counts as 0. Example: 3725000 ms is 3725 s, printed 01:02:05.
		int seconds = Math.max(millis, 0) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
