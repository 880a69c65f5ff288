package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.view.LoginDialog;
import com.dalretra.book.c000000283824.view.OrderDialog;
import com.dalretra.book.c000000283824.view.UserManagerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppHarness {

	/** Logs in from the user-centre button; the user centre opens, and the homepage's progress dialog closes once its data is in. */
	private HomepageActivity loggedInHomepage() throws Exception {
		HomepageActivity homepage = homepage();
		homepage.findViewById(R.id.hp_btn_login).performClick();
		login("13800138000", "cartoon1");
		waitFor(() -> dialog() instanceof UserManagerDialog && text(dialog(), R.id.dum_tv_3yuan_remain).length() > 0);
		return homepage;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void heldEpisodePlaysWithServerPlayUrl() throws Exception {
		HomepageActivity homepage = loggedInHomepage();
		Dialog userCentre = dialog();
		click(R.id.dum_btn_close);
		assertFalse(userCentre.isShowing());
		tapEpisode(homepage, 2);
		assertTrue(startedActivity().getStringExtra("playUrl").endsWith("/cartoonbook/video/003.mp4"));
	}

	@Test
	public void orderShowsPriceAndIsRefusedWhilePaymentIsOff() throws Exception {
		HomepageActivity homepage = loggedInHomepage();
		tapEpisode(homepage, 4);
		waitFor(() -> dialog() instanceof OrderDialog);
		Dialog orderDialog = dialog();
		assertEquals("Price: 2 yuan", text(orderDialog, R.id.do_tv_price));
		click(R.id.do_btn_ok);
		waitFor(() -> "Payment is not available".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(orderDialog.isShowing());
		click(R.id.do_btn_cancel);
		assertFalse(orderDialog.isShowing());
	}

	@Test
	public void userCentreShowsSubscribesUnsubscribesAndLogsOut() throws Exception {
		HomepageActivity homepage = loggedInHomepage();
		Dialog userCentre = dialog();
		assertEquals("3 yuan package: not subscribed", text(userCentre, R.id.dum_tv_3yuan_remain));
		assertEquals("5 yuan package: not subscribed", text(userCentre, R.id.dum_tv_5yuan_remain));
		click(R.id.dum_btn_3yuan_order);
		waitFor(() -> "Payment is not available".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		service.setPaymentOn(true);
		click(R.id.dum_btn_3yuan_order);
		waitFor(() -> text(userCentre, R.id.dum_tv_3yuan_remain).equals("3 yuan package: episodes left: 5"));
		assertEquals(app.getString(R.string.unsubscribe), text(userCentre, R.id.dum_btn_3yuan_order));
		click(R.id.dum_btn_3yuan_order);
		waitFor(() -> text(userCentre, R.id.dum_tv_3yuan_remain).endsWith("not subscribed"));
		click(R.id.dum_btn_logout);
		assertFalse(CartoonBookApplication.getInstance().isLogin());
		tapEpisode(homepage, 4);
		assertTrue(dialog() instanceof LoginDialog);
	}
}
