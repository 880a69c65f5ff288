/*
 * Shows a message with OK and cancel buttons. Both close the dialog, and OK then calls the
 * listener set through setOnDialogOKListener.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.listeners.OnDialogOKListner;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {

	private OnDialogOKListner onDialogOKListner;

	public ConfirmDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.dc_tv_prompt)).setText(message);
		// The listener field is read at click time, so it can be set after construction; with none
		// set, OK only closes.
		findViewById(R.id.dc_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (onDialogOKListner != null) {
					onDialogOKListner.onOKKeyDown();
				}
			}
		});
		// Cancel never calls the listener.
		findViewById(R.id.dc_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnDialogOKListener(OnDialogOKListner onDialogOKListner) {
		this.onDialogOKListner = onDialogOKListner;
	}
}
