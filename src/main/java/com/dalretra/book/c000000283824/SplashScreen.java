/*
 * Shows a full-screen splash, waits on a background thread, then opens HomepageActivity. onCreate
 * sets up the window and both helpers and starts splashTread. The thread waits until its timer
 * runs out or a touch clears _active, copies resources to the SD card, and fetches the opus list
 * when a network is up. startPlayer then picks the fetched JSON, a cached copy or a built-in
 * default, caches that choice, and passes it in the Intent extras with the play settings before
 * finishing. responeOpusContent is written by the thread and read by startPlayer on that same
 * thread.
 */
package com.dalretra.book.c000000283824;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.net.NetException;
import com.dalretra.book.c000000283824.util.SysUtil;
import com.dalretra.book.c000000283824.util.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *欢迎页activity
 */
public class SplashScreen extends Activity {

	/**
	 * Cleared by a touch-down in onTouchEvent; it is volatile so that splashTread sees the change
	 * and stops waiting.
	 */
	protected volatile boolean _active = true;
	/**
	 * Counted in the wait loop's own units, not in milliseconds; see the loop in splashTread.
	 */
	protected int _splashTime = 2000;
	
	private NetApis netApis;				// 网络接口类
	private SysUtil sysUtil;				//系统工具类
	private int REQUEST_CODE = 3;
	private Bundle bundle;
	private String playUrl = "";			//视频资源路径
	/**
	 * Stays "" when there is no network or when the request throws NetException, which sends
	 * startPlayer to the fallback.
	 */
	private String responeOpusContent = "";		//节目内容响应数据

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏部分
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Tool.printLog("CallPlayer.onCreate()!");
		setContentView(R.layout.splashscreen);

		// Both helpers must exist before splashTread starts, since the thread uses netApis and
		// startPlayer uses sysUtil.
		netApis = new NetApis(this);
		sysUtil = new SysUtil(this);

		splashTread.start();
	}
	
	@Override
	public void onStart() {
		Tool.printLog("CallPlayer.onStart() called!");
		super.onStart();
	}

	public void onConfigurationChanged(Configuration newConfig) {

		Tool.printLog("CallPlayer->onConfigurationChanged() called!");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Tool.printLog("CallPlayer.onDestroy() called!");
		super.onDestroy();
	}

	/**
	 * 启动视频播放器
	 */
	private void startPlayer() throws JSONException {
		bundle = new Bundle();
		if(SysUtil.isHasSDCard()){
			// Without an SD card playUrl stays "", so the first episode is passed with an empty
			// path.
			playUrl = SysUtil.getDownloadFolderPath("cartoonbook")+"/"+getResources().getString(R.string.first_session_video_name);
		}
		Intent intent = new Intent();
		intent.setClass(SplashScreen.this, HomepageActivity.class);
		bundle.putString("playUrl", playUrl);
		bundle.putInt("viewMode", 0);
		bundle.putBoolean("isOnline", true);
		bundle.putString("networkMode", "wifi");
		bundle.putString("opusName", getResources().getString(R.string.opus_name));
		bundle.putString("opusDetail", getResources().getString(R.string.opus_detail));
		// A cached copy replaces the network response when the response is null, empty, not JSON, or
		// has a resultCode other than "200000".
		boolean isValidContent = false;
		try {
			isValidContent = responeOpusContent != null && "200000".equals(new JSONObject(responeOpusContent).optString("resultCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(responeOpusContent == null || responeOpusContent.equals("") || !isValidContent){
			// Falls back to the copy that an earlier launch saved under "opusContent".
			responeOpusContent = sysUtil.getString("opusContent", "");
			Tool.printLog("responeOpusContent:"+responeOpusContent);
			// 当没有节目List数据响应时，默认添加第一集;
			if("".equals(responeOpusContent.trim()) || responeOpusContent == null || "{}".equals(responeOpusContent.trim())){
				// Builds a minimal success response in the shape HomepageActivity.parseOpusContent
				// reads: resultCode "200000" and a content object with name, description and one
				// item with sequence "1", so the catalogue always has the first episode.
				JSONObject opusJsonObject = new JSONObject();
				opusJsonObject.put("resultCode", "200000");
				opusJsonObject.put("resultMessage", "Success");
				
				JSONObject itemJsonObject = new JSONObject();
				itemJsonObject.put("contentCode", "001");
				itemJsonObject.put("contentName", SysUtil.getStringById(SplashScreen.this, R.string.first_session_name));
				itemJsonObject.put("isFree", "0");
				itemJsonObject.put("sequence", "1");
				
				JSONArray itemsJsonArray = new JSONArray();
				itemsJsonArray.put(0, itemJsonObject);
				
				JSONObject contentJsonObject = new JSONObject();
				contentJsonObject.put("name", SysUtil.getStringById(SplashScreen.this, R.string.opus_name));
				contentJsonObject.put("description", SysUtil.getStringById(SplashScreen.this, R.string.opus_detail));
				contentJsonObject.put("items", itemsJsonArray);
				opusJsonObject.put("content", contentJsonObject);
				
				responeOpusContent = opusJsonObject.toString();
			}
		}
		// The chosen content is saved even when it is the built-in default, so the next launch
		// without network finds it in the cache.
		sysUtil.saveString("opusContent", responeOpusContent);
		bundle.putString("opusContent", responeOpusContent);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the homepage does not
		// return here.
		finish();
	}

	protected void onRestart() {
		Tool.printLog("CallPlayer.onRestart() called!");
		super.onRestart();
	}

	protected void onResume() {
		Tool.printLog("CallPlayer.onResume() called!");
		super.onResume();
	}

	protected void onPause() {
		Tool.printLog("CallPlayer.onPause() called!");
		super.onPause();
	}

	protected void onStop() {
		Tool.printLog("CallPlayer.onStop() called!");
		super.onStop();
	}

	// thread for displaying the SplashScreen
	Thread splashTread = new Thread() {
		@Override
		public void run() {
			try {
				int waited = 0;
				// Each pass sleeps 20 ms but adds 100, so 2000 is reached after 20 passes, about
				// 400 ms. A touch ends the wait sooner, and waited then stops growing.
				while (_active && (waited < _splashTime)) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (_active) {
						waited += 100;
					}
				}
				
				/*
				 * 添加资源到SD卡上
				 */
				if(SysUtil.isHasSDCard()){
					SysUtil.copyResToSdcard(SplashScreen.this, "cartoonbook");
				}
				Tool.printLog("netWorkMode:"+SysUtil.getNetworkMode(SplashScreen.this));
				//判断有没有网络连接
				if(SysUtil.checkNetworkStatus(SplashScreen.this)){
					try {
						responeOpusContent = netApis.getOpusContent(getResources().getString(R.string.opus_code));
					} catch (NetException e) {
						e.printStackTrace();
					}
				}
			} finally {
				try {
					// startActivity and finish are called from this background thread, not the UI
					// thread; not once the user has left the splash with Back.
					if (!isFinishing()) {
						startPlayer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch-down skips the wait; returning true consumes every touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
