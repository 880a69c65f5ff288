/*
 * Base for Robolectric tests of the app. Before each test it creates a CartoonBookService on the
 * port of NetService.SERVER with a temporary log file, marks external storage mounted and brings
 * up a Wi-Fi network; after each test it stops the service. The helpers open the homepage with
 * catalogue data fetched through NetApis, tap episodes, drive the dialog on top, and idle the main
 * looper so results posted by the app's background request threads are delivered.
 */
package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.net.NetService;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CartoonBookService;

/** The device's part (SD card, network) and the stand-in server, for the app's tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected Application app;
	protected CartoonBookService service;
	protected File serviceLog;

	@Before
	public void startDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		serviceLog = File.createTempFile("stand-in", ".log");
		service = new CartoonBookService(new URL(NetService.SERVER).getPort(), serviceLog);
		// Makes SysUtil.isHasSDCard return true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test starts online.
		setNetwork(true);
	}

	@After
	public void stopService() {
		service.stop();
	}

	protected void setNetwork(boolean up) {
		// Up sets a connected Wi-Fi NetworkInfo; down clears the active network, so
		// SysUtil.checkNetworkStatus returns false and getNetworkMode returns none.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED) : null);
	}

	/** The homepage as SplashScreen opens it, with the stand-in's catalogue. */
	protected HomepageActivity homepage() throws Exception {
		// Fetches the catalogue with the opus_code string and passes it as the opusContent extra.
		Intent intent = new Intent(app, HomepageActivity.class).putExtra("opusContent",
				new NetApis(app).getOpusContent(app.getString(R.string.opus_code)));
		// setup drives the activity through its start-up lifecycle.
		HomepageActivity homepage = Robolectric.buildActivity(HomepageActivity.class, intent).setup().get();
		// Idling 100 ms runs work the activity posted during start-up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return homepage;
	}

	/**
	 * The position is passed both as the position and as the row id.
	 */
	protected static void tapEpisode(HomepageActivity homepage, int position) {
		((ListView) homepage.findViewById(R.id.hp_lv_catalogue)).performItemClick(null, position, position);
	}

	/** Runs the main looper until done holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks once before waiting, so a condition already true returns at once. Otherwise each
		// round sleeps 10 ms and idles the main looper for 10 ms, so posts from background threads
		// run. After 500 rounds, about 5 s, the assertion fails.
		boolean isDone = done.getAsBoolean();
		for (int i = 0; i < 500 && !isDone; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			isDone = done.getAsBoolean();
		}
		assertTrue(isDone);
	}

	/** The last dialog shown that is still showing, else the last one shown. */
	protected static Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Scans newest first, so a dialog opened over another, such as the code dialog over the
		// login dialog, is chosen.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		// With none showing, the latest shown dialog is returned even if closed, so its views can
		// still be inspected.
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(int id) {
		dialog().findViewById(id).performClick();
	}

	protected static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	/** Fills in the login dialog that is showing and waits until it closes. */
	protected static void login(String phone, String password) throws InterruptedException {
		// Captured before the click, so the wait is on this dialog closing. A failed login leaves
		// it open, and waitFor then fails.
		final Dialog loginDialog = dialog();
		type(R.id.dl_et_phone_content, phone);
		type(R.id.dl_et_password_content, password);
		click(R.id.dl_btn_ok);
		waitFor(() -> !loginDialog.isShowing());
	}

	protected Intent startedActivity() throws InterruptedException {
		// A one-element array, because the lambda can only capture an effectively final variable.
		// getNextStartedActivity consumes each intent it returns.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
