package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.net.NetService;
import com.dalretra.book.c000000283824.util.SysUtil;
import com.dalretra.book.c000000283824.view.ConfirmDialog;
import com.dalretra.book.c000000283824.view.IntroDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

	/** Runs the splash screen and gives the catalogue that it hands to the homepage. */
	private JSONArray splash() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent intent = startedActivity();
		assertEquals(HomepageActivity.class.getName(), intent.getComponent().getClassName());
		return new JSONObject(intent.getStringExtra("opusContent")).getJSONObject("content").getJSONArray("items");
	}

	@Test
	public void splashCopiesFirstEpisodeAndOpensHomepageWithFetchedCatalogue() throws Exception {
		assertEquals(26, splash().length());
		assertSame(app, CartoonBookApplication.getInstance());
		assertTrue(new File(SysUtil.getDownloadFolderPath("cartoonbook"), app.getString(R.string.first_session_video_name)).exists());
	}

	@Test
	public void splashFallsBackToKeptCatalogueThenToBuiltInFirstEpisode() throws Exception {
		splash();
		service.stop();
		assertEquals(26, splash().length());
		HttpServer busy = HttpServer.create(new InetSocketAddress(new URL(NetService.SERVER).getPort()), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<html>Server busy</html>".getBytes("UTF-8"));
			exchange.close();
		});
		busy.start();
		try {
			assertEquals(26, splash().length());
		} finally {
			busy.stop(0);
		}
		app.getSharedPreferences("cartoonbook", 0).edit().clear().commit();
		JSONArray items = splash();
		assertEquals(1, items.length());
		assertEquals(app.getString(R.string.first_session_name), items.getJSONObject(0).getString("contentName"));
	}

	@Test
	public void homepageShowsCataloguePagesAndLastView() throws Exception {
		new SysUtil(app).saveInt("viewIndexId", 3);
		new SysUtil(app).saveInt("viewSessionPosition", 61000);
		HomepageActivity homepage = homepage();
		assertEquals("Cartoon Book", ((TextView) homepage.findViewById(R.id.hp_tv_title)).getText().toString());
		assertEquals("Episode 26", ((TextView) homepage.findViewById(R.id.hp_tv_new_content)).getText().toString());
		assertEquals("Episode 3 00:01:01", ((TextView) homepage.findViewById(R.id.hp_tv_lastview)).getText().toString());
		Spinner pages = homepage.findViewById(R.id.hp_spinner_catatogue);
		ListView list = homepage.findViewById(R.id.hp_lv_catalogue);
		assertEquals(2, pages.getCount());
		assertEquals(20, list.getAdapter().getCount());
		pages.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21-26", pages.getSelectedItem());
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void introShowsDescription() throws Exception {
		homepage().findViewById(R.id.hp_btn_intro).performClick();
		assertTrue(dialog() instanceof IntroDialog);
		assertTrue(((TextView) dialog().findViewById(R.id.di_tv_intro)).getText().toString().startsWith("A cartoon book"));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		HomepageActivity homepage = homepage();
		homepage.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog() instanceof ConfirmDialog);
		click(R.id.dc_btn_cancel);
		assertFalse(homepage.isFinishing());
		homepage.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(R.id.dc_btn_ok);
		assertTrue(homepage.isFinishing());
	}
}
