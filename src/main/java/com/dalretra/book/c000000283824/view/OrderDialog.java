/*
 * Lets the current user buy either the single episode or one of two packages. The constructor
 * reads productID and price from an earlier response and shows the price. On OK it subscribes the
 * chosen product through CustomProgressDialog, and a successful reply closes the dialog and hands
 * its playURL to the listener.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalretra.book.c000000283824.CartoonBookApplication;
import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.listeners.OnDialogOKListner;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.util.SysUtil;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 订购对话框：单集或包月，成功后把播放地址交给监听器
 */
public class OrderDialog extends Dialog {

	/** 订购类型：单集点播 */
	public static final String TYPE_SINGLE = "1";
	/** 订购类型：套餐包 */
	public static final String TYPE_PACKAGE = "2";

	private OnDialogOKListner onDialogOKListner;

	public OrderDialog(final Context context, JSONObject response, final String contentId) {
		super(context);
		final NetApis netApis = new NetApis(context);
		final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
		// The fallback product for every choice other than the two package buttons.
		final String singleProductId = response.optString("productID");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_order);
		((TextView) findViewById(R.id.do_tv_price)).setText(
				SysUtil.getStringById(context, R.string.price) + response.optString("price"));
		final RadioGroup rgOrder = findViewById(R.id.do_rg_order);
		findViewById(R.id.do_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int checked = rgOrder.getCheckedRadioButtonId();
				// do_rb_3yuan and do_rb_5yuan map to product ids from string resources. Any other
				// id, including -1 when nothing is checked, uses the response's productID.
				final String productId = checked == R.id.do_rb_3yuan
						? SysUtil.getStringById(context, R.string.three_yuan_product_id)
						: checked == R.id.do_rb_5yuan
								? SysUtil.getStringById(context, R.string.five_yuan_product_id)
								: singleProductId;
				// TYPE_SINGLE only for do_rb_single; every other id, -1 included, gives
				// TYPE_PACKAGE.
				final String type = checked == R.id.do_rb_single ? TYPE_SINGLE : TYPE_PACKAGE;
				progressDialog.show();
				progressDialog.request(new Callable<String>() {
					public String call() throws Exception {
						// The user number is read when the request runs, not when the dialog was
						// built.
						return netApis.subscribeProduct(CartoonBookApplication.getInstance().getCurrentUserMsisdn(),
								productId, "1", contentId, type);
					}
				}, new CustomProgressDialog.OnResponse() {
					public void onResponse(JSONObject response) {
						// The progress dialog already showed the failure, and this dialog stays
						// open.
						if (response == null) {
							return;
						}
						dismiss();
						if (onDialogOKListner != null) {
							// optString gives an empty string when the reply has no playURL.
							onDialogOKListner.onOKKeyDown(response.optString("playURL"));
						}
					}
				});
			}
		});
		findViewById(R.id.do_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnDialogOKListener(OnDialogOKListner onDialogOKListner) {
		this.onDialogOKListner = onDialogOKListner;
	}
}
