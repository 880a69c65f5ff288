/*
 * Shows the order state of two packages, lets the user order or cancel each, and offers logout.
 * Each time the dialog starts it loads the product list, matches entries by productID against two
 * string resources, and fills that package's label and button. A successful order or cancellation
 * loads the list again, so labels, button texts and click actions follow the server's reply.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.book.c000000283824.CartoonBookApplication;
import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 用户中心：两个套餐包的订购状态、订购/退订、注销
 */
public class UserManagerDialog extends Dialog {

	private Context context;
	private NetApis netApis;
	private CustomProgressDialog progressDialog;

	public UserManagerDialog(Context context) {
		super(context);
		this.context = context;
		netApis = new NetApis(context);
		progressDialog = new CustomProgressDialog(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_user_manager);
		findViewById(R.id.dum_btn_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the login state is cleared, and no request is sent.
				CartoonBookApplication.getInstance().setLoginState(false);
				dismiss();
			}
		});
		findViewById(R.id.dum_btn_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so reopening the dialog refreshes the states.
		loadProducts();
	}

	/**
	 * 取套餐包状态；数据到后关闭主页的等待对话框
	 */
	private void loadProducts() {
		// This request does not show its own progress dialog; the homepage's waiting dialog is
		// closed when the reply arrives.
		progressDialog.request(new Callable<String>() {
			public String call() throws Exception {
				return netApis.getProductList();
			}
		}, new CustomProgressDialog.OnResponse() {
			public void onResponse(JSONObject response) {
				// Called before anything else, after a failed reply too.
				HomepageActivity.getInstance().dismissProgressDialog();
				JSONArray list = response == null ? null : response.optJSONArray("list");
				// A null response or a missing list leaves both packages as they were, and entries
				// with other ids are skipped.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject product = list.optJSONObject(i);
					String productId = product.optString("productID");
					if (productId.equals(SysUtil.getStringById(context, R.string.three_yuan_product_id))) {
						showProduct(product, R.string.three_yuan_package, R.id.dum_tv_3yuan_remain, R.id.dum_btn_3yuan_order);
					} else if (productId.equals(SysUtil.getStringById(context, R.string.five_yuan_product_id))) {
						showProduct(product, R.string.five_yuan_package, R.id.dum_tv_5yuan_remain, R.id.dum_btn_5yuan_order);
					}
				}
			}
		});
	}

	private void showProduct(JSONObject product, int nameId, int remainId, int buttonId) {
		final String productId = product.optString("productID");
		// Ordered only when isOrdered is the string 1; any other value, or a missing field, counts
		// as not ordered.
		final boolean isOrdered = "1".equals(product.optString("isOrdered"));
		((TextView) findViewById(remainId)).setText(SysUtil.getStringById(context, nameId) + ": "
				+ (isOrdered ? SysUtil.getStringById(context, R.string.pertime) + product.optString("remainCount")
						: SysUtil.getStringById(context, R.string.have_unsubscribe)));
		Button button = findViewById(buttonId);
		button.setText(isOrdered ? R.string.unsubscribe : R.string.subscribe);
		// isOrdered and productId are fixed when the button is bound, so a tap acts on the state
		// of the last load; each reload binds a new listener.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String msisdn = CartoonBookApplication.getInstance().getCurrentUserMsisdn();
				progressDialog.show();
				progressDialog.request(new Callable<String>() {
					public String call() throws Exception {
						// Cancelling sends the product with TYPE_PACKAGE; ordering sends "0" and
						// an empty content id with TYPE_PACKAGE.
						return isOrdered ? netApis.unsubscribeProduct(msisdn, productId, OrderDialog.TYPE_PACKAGE)
								: netApis.subscribeProduct(msisdn, productId, "0", "", OrderDialog.TYPE_PACKAGE);
					}
				}, new CustomProgressDialog.OnResponse() {
					public void onResponse(JSONObject response) {
						if (response != null) {
							// Reloads after success so the shown state matches the change.
							loadProducts();
						}
					}
				});
			}
		});
	}
}
