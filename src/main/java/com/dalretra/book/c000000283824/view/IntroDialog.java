/*
 * Shows the given text in a title-less dialog with a cancel button that closes it.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalretra.book.c000000283824.R;

/**
 * 剧情简介对话框
 */
public class IntroDialog extends Dialog {

	public IntroDialog(Context context, String detail) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_intro);
		((TextView) findViewById(R.id.di_tv_intro)).setText(detail);
		findViewById(R.id.di_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
