package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalretra.book.c000000283824.view.LoginDialog;
import com.dalretra.book.c000000283824.view.UserManagerDialog;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHarness {

	private static String tip() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecksFieldsThenServerThenOpensUserCentre() throws Exception {
		homepage().findViewById(R.id.hp_btn_login).performClick();
		assertTrue(dialog() instanceof LoginDialog);
		click(R.id.dl_btn_ok);
		assertEquals(app.getString(R.string.phone_password_null), tip());
		type(R.id.dl_et_phone_content, "12345");
		type(R.id.dl_et_password_content, "cartoon1");
		click(R.id.dl_btn_ok);
		assertEquals(app.getString(R.string.phone_num_error), tip());
		type(R.id.dl_et_phone_content, "13800138000");
		type(R.id.dl_et_password_content, "wrong");
		click(R.id.dl_btn_ok);
		waitFor(() -> "Wrong phone number or password".equals(tip()));
		assertFalse(CartoonBookApplication.getInstance().isLogin());
		login("13800138000", "cartoon1");
		assertTrue(CartoonBookApplication.getInstance().isLogin());
		assertEquals("13800138000", CartoonBookApplication.getInstance().getCurrentUserMsisdn());
		assertTrue(dialog() instanceof UserManagerDialog);
	}

	@Test
	public void forgottenPasswordSendsVerifyCodeThenPassword() throws Exception {
		homepage().findViewById(R.id.hp_btn_login).performClick();
		type(R.id.dl_et_phone_content, "13900139000");
		click(R.id.dl_tv_getpassword);
		waitFor(() -> dialog().findViewById(R.id.dv_et_verify_content) != null);
		click(R.id.dv_btn_ok);
		assertEquals(app.getString(R.string.verify_code_error), tip());
		type(R.id.dv_et_verify_content, "wrong");
		click(R.id.dv_btn_ok);
		waitFor(() -> "Wrong verify code".equals(tip()));
		List<String> sms = Files.readAllLines(serviceLog.toPath());
		String code = sms.get(sms.size() - 1).replaceAll(".*verify code is ", "");
		type(R.id.dv_et_verify_content, code);
		click(R.id.dv_btn_ok);
		waitFor(() -> "The password was sent by SMS".equals(tip()));
		assertTrue(new String(Files.readAllBytes(serviceLog.toPath())).contains("13900139000: your password is cartoon2"));
	}

	@Test
	public void paidEpisodeAsksLoginThenAuthorisesThatUser() throws Exception {
		tapEpisode(homepage(), 2);
		assertTrue(dialog() instanceof LoginDialog);
		login("13800138000", "cartoon1");
		Intent intent = startedActivity();
		assertEquals(3, intent.getIntExtra("indexId", 0));
		assertTrue(intent.getStringExtra("playUrl").endsWith("/003.mp4"));
	}
}
