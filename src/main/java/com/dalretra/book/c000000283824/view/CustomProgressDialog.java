/*
 * A waiting dialog that also runs one request off the UI thread. Callers show it, then pass
 * request a Callable returning the raw response. The result returns through the main looper, where
 * the dialog closes and parse turns it into a JSONObject, or into null after a toast has explained
 * the failure.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 等待对话框
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * 响应回调：成功("000000")时为响应，否则为null(已提示)
	 */
	public interface OnResponse {
		void onResponse(JSONObject response);
	}

	private Context context;
	/**
	 * Bound to the main looper, so the posted callback runs on the UI thread, where dismiss and
	 * view changes are allowed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
	}

	/**
	 * 在后台线程里发请求；回到UI线程后关闭本对话框，失败时提示网络错误、数据错误或服务器的resultMessage
	 */
	public void request(final Callable<String> call, final OnResponse onResponse) {
		new Thread() {
			public void run() {
				// Stays empty when call throws, and parse reports that as a network error.
				String respone = "";
				try {
					respone = call.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = respone;
				handler.post(new Runnable() {
					public void run() {
						// Closes the dialog before the callback, on success and failure alike.
						dismiss();
						onResponse.onResponse(parse(result));
					}
				});
			}
		}.start();
	}

	private JSONObject parse(String respone) {
		// Null, empty or blank text, as after a failed call, gives the network error toast.
		if (respone == null || "".equals(respone.trim())) {
			SysUtil.showTip(context, R.string.network_error);
			return null;
		}
		try {
			JSONObject responeJsonObject = new JSONObject(respone);
			// Only resultCode 000000 counts as success; any other code shows the server's
			// resultMessage. A missing resultCode or resultMessage, or text that is not a JSON
			// object, throws JSONException and shows the data failure toast.
			if ("000000".equals(responeJsonObject.getString("resultCode"))) {
				return responeJsonObject;
			}
			SysUtil.showTip(context, responeJsonObject.getString("resultMessage"));
		} catch (JSONException e) {
			SysUtil.showTip(context, R.string.get_data_failure);
		}
		return null;
	}
}
