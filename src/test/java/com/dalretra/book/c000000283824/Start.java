package com.dalretra.book.c000000283824;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalretra.book.c000000283824.net.NetService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.CartoonBookService;

/**
 * Starts the app under Robolectric, its host here; this is a launcher, not a test. It starts the
 * stand-in server (not with -Dstandin=off), does the device's part (SD card mounted, network up),
 * starts the manifest's launcher activity and hands over from activity to activity as the system
 * would, then prints what the top window (the last dialog shown, else the top activity) holds and
 * draws it to target/screen.png. Each line on standard input acts on the top window, then prints:
 *   click ID | item ID POSITION | type ID TEXT | seek ID MILLISECONDS | back
 * The device's preferences stay in target/device between starts: delete it for a fresh device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private Application app;
	private CharSequence lastToast;
	private String title;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread never ends by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File prefs = new File(app.getDataDir(), "shared_prefs");
		File kept = new File("target/device");
		copy(kept, prefs);
		CartoonBookService service = "off".equals(System.getProperty("standin")) ? null
				: new CartoonBookService(new URL(NetService.SERVER).getPort(), new File("target/stand-in.log"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line.trim());
				act(line.trim().split("\\s+", 3));
				settle();
			}
		}
		copy(prefs, kept);
		if (service != null) {
			service.stop();
		}
	}

	private void startActivity(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		activities.add(Robolectric.buildActivity(type, intent).setup());
	}

	/** Runs the main looper until the app has been quiet for a second, handing over between activities. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 20; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
				top.pause();
				startActivity(next);
				top.stop();
				quiet = 0;
			}
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					boolean wasTop = i == activities.size() - 1;
					ActivityController<? extends Activity> done = activities.remove(i);
					(wasTop ? done.pause().stop() : done).destroy();
					if (wasTop && !activities.isEmpty()) {
						activities.get(activities.size() - 1).restart().resume();
					}
					quiet = 0;
				}
			}
			Thread.sleep(50);
		}
		show();
	}

	private View topWindow() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				title = dialogs.get(i).getClass().getSimpleName();
				return dialogs.get(i).getWindow().getDecorView();
			}
		}
		Activity top = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
		title = top == null ? "" : top.getClass().getSimpleName();
		return top == null ? null : top.getWindow().getDecorView();
	}

	private void act(String[] words) {
		View root = topWindow();
		View view = words.length < 2 ? null : root.findViewById(app.getResources().getIdentifier(words[1], "id", app.getPackageName()));
		if ("back".equals(words[0])) {
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (view == null) {
			System.out.println("no such view on the top window");
		} else if ("click".equals(words[0])) {
			view.performClick();
		} else if ("type".equals(words[0])) {
			((EditText) view).setText(words.length > 2 ? words[2] : "");
		} else if ("seek".equals(words[0])) {
			((VideoView) view).seekTo(Integer.parseInt(words[2]));
		} else if ("item".equals(words[0]) && view instanceof Spinner) {
			((Spinner) view).setSelection(Integer.parseInt(words[2]));
		} else if ("item".equals(words[0])) {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = Integer.parseInt(words[2]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
	}

	private void show() throws Exception {
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("tip: " + toast);
			lastToast = toast;
		}
		View root = topWindow();
		if (root == null) {
			System.out.println("== the app has closed");
			return;
		}
		System.out.println("== " + title);
		dump(root, "  ");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof VideoView) {
			System.out.println(indent + name + ": " + shadowOf((VideoView) view).getVideoPath() + " at "
					+ ((VideoView) view).getCurrentPosition() + " ms, " + (((VideoView) view).isPlaying() ? "playing" : "paused"));
		} else if (view instanceof TextView && (((TextView) view).getText().length() > 0)) {
			System.out.println(indent + name + ": " + ((TextView) view).getText());
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			for (int i = 0; i < spinner.getCount(); i++) {
				System.out.println(indent + name + " [" + i + "] " + spinner.getItemAtPosition(i)
						+ (i == spinner.getSelectedItemPosition() ? " (selected)" : ""));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (!name.isEmpty()) {
			System.out.println(indent + name);
		}
	}

	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.exists() ? from.listFiles() : new File[0]) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
