/*
 * Logs a user in with phone and password, and offers password recovery in two steps: ask the
 * server for a verification code, then submit that code in a second dialog. All requests go
 * through one CustomProgressDialog, which hands back null once it has shown a failure, so every
 * handler acts only on a non-null response. A successful login records the state on
 * CartoonBookApplication, closes the dialog and notifies the listener.
 */
package com.dalretra.book.c000000283824.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretra.book.c000000283824.CartoonBookApplication;
import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.listeners.OnDialogOKListner;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.util.SysUtil;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 登录对话框，含找回密码
 */
public class LoginDialog extends Dialog {

	private Context context;
	private OnDialogOKListner onDialogOKListner;
	private NetApis netApis;
	/**
	 * Shared by the login, the code request and the code submission; each shows it before starting
	 * its request.
	 */
	private CustomProgressDialog progressDialog;
	private EditText etPhone;
	private EditText etPassword;

	public LoginDialog(Context context) {
		super(context);
		this.context = context;
		netApis = new NetApis(context);
		progressDialog = new CustomProgressDialog(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);
		etPhone = findViewById(R.id.dl_et_phone_content);
		etPassword = findViewById(R.id.dl_et_password_content);
		findViewById(R.id.dl_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.dl_tv_getpassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		findViewById(R.id.dl_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnDialogOKListener(OnDialogOKListner onDialogOKListner) {
		this.onDialogOKListner = onDialogOKListner;
	}

	private static boolean isPhoneNum(String phone) {
		// Eleven digits starting with 1: 13800000000 passes, 23800000000 and the ten-digit
		// 1380000000 fail.
		return phone.matches("1\\d{10}");
	}

	private void login() {
		// Only the phone is trimmed; the password is sent as typed, spaces included.
		final String phone = etPhone.getText().toString().trim();
		final String password = etPassword.getText().toString();
		// Emptiness is checked before format, so a blank field gets its own message.
		if ("".equals(phone) || "".equals(password)) {
			SysUtil.showTip(context, R.string.phone_password_null);
			return;
		}
		if (!isPhoneNum(phone)) {
			SysUtil.showTip(context, R.string.phone_num_error);
			return;
		}
		// Any validation failure returns before this, so bad input starts no request.
		progressDialog.show();
		progressDialog.request(new Callable<String>() {
			public String call() throws Exception {
				return netApis.authenticateUser(phone, password);
			}
		}, new CustomProgressDialog.OnResponse() {
			public void onResponse(JSONObject response) {
				// The failure toast was already shown, and the dialog stays open for another try.
				if (response == null) {
					return;
				}
				// The state and number are set before the listener runs, so it sees the user
				// logged in.
				CartoonBookApplication.getInstance().setLoginState(true);
				CartoonBookApplication.getInstance().setCurrentUserMsisdn(phone);
				dismiss();
				if (onDialogOKListner != null) {
					onDialogOKListner.onOKKeyDown();
				}
			}
		});
	}

	/**
	 * 找回密码：先让服务器发验证码
	 */
	private void getVerifyCode() {
		final String phone = etPhone.getText().toString().trim();
		// The password is not needed here, and an empty phone fails this check.
		if (!isPhoneNum(phone)) {
			SysUtil.showTip(context, R.string.phone_num_error);
			return;
		}
		progressDialog.show();
		progressDialog.request(new Callable<String>() {
			public String call() throws Exception {
				return netApis.getVerifyCode(phone);
			}
		}, new CustomProgressDialog.OnResponse() {
			public void onResponse(JSONObject response) {
				if (response != null) {
					showVerifyDialog(phone);
				}
			}
		});
	}

	/**
	 * 输入验证码，让服务器发送密码
	 */
	private void showVerifyDialog(final String phone) {
		// A new local Dialog for each call, bound to this phone.
		final Dialog verifyDialog = new Dialog(context);
		verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		verifyDialog.setContentView(R.layout.dialog_verify);
		((TextView) verifyDialog.findViewById(R.id.dv_tv_prompt_content)).setText(
				SysUtil.getStringById(context, R.string.verify_prompt_1) + phone
						+ SysUtil.getStringById(context, R.string.verify_prompt_2));
		final EditText etCode = verifyDialog.findViewById(R.id.dv_et_verify_content);
		verifyDialog.findViewById(R.id.dv_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String code = etCode.getText().toString().trim();
				// Only an empty code is caught here; checking a wrong one is left to the server.
				if ("".equals(code)) {
					SysUtil.showTip(context, R.string.verify_code_error);
					return;
				}
				progressDialog.show();
				progressDialog.request(new Callable<String>() {
					public String call() throws Exception {
						return netApis.getPassword(phone, code);
					}
				}, new CustomProgressDialog.OnResponse() {
					public void onResponse(JSONObject response) {
						if (response != null) {
							// On success the server's resultMessage is shown and only the code
							// dialog closes; the login dialog stays open.
							SysUtil.showTip(context, response.optString("resultMessage"));
							verifyDialog.dismiss();
						}
					}
				});
			}
		});
		verifyDialog.findViewById(R.id.dv_btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyDialog.dismiss();
			}
		});
		verifyDialog.show();
	}
}
