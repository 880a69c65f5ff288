/*
 * Shows the episode catalogue for one opus and starts playback in TMBPlayer. onCreate finds the
 * views and parses the "opusContent" JSON from the Intent into sessions. It then fills the paged
 * list and the page spinner and wires the listeners, and onResume reloads the last-played episode
 * from saved settings. Every play request goes through getContentInfoAndPlay: episode 1 plays a
 * local file, and the others need network and login before OrderAuthThread asks for authorisation
 * off the UI thread. The handler then starts the player or shows an OrderDialog, and the temp
 * fields carry the chosen episode from the click to that callback.
 */
package com.dalretra.book.c000000283824.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalretra.book.c000000283824.CartoonBookApplication;
import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.adapter.CatalogueAdapter;
import com.dalretra.book.c000000283824.listeners.OnDialogOKListner;
import com.dalretra.book.c000000283824.model.Session;
import com.dalretra.book.c000000283824.net.NetApis;
import com.dalretra.book.c000000283824.net.NetException;
import com.dalretra.book.c000000283824.util.SysUtil;
import com.dalretra.book.c000000283824.util.Tool;
import com.dalretra.book.c000000283824.view.ConfirmDialog;
import com.dalretra.book.c000000283824.view.CustomProgressDialog;
import com.dalretra.book.c000000283824.view.IntroDialog;
import com.dalretra.book.c000000283824.view.LoginDialog;
import com.dalretra.book.c000000283824.view.OrderDialog;
import com.dalretra.book.c000000283824.view.UserManagerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *节目继榭页Activity
 */

public class HomepageActivity extends Activity {

	/**
	 * The Message.what value that OrderAuthThread sets and the handler matches.
	 */
	private static final int ORDER_AUTH_THREAD = 0X002;
	/**
	 * Used for both the spinner's page count and the list slices; with 45 sessions, int2PageArray
	 * is called with (45, 20).
	 */
	public static final int PAGESIZE = 20;		// 默认分页大小

	/**
	 * Holds all parsed episodes in response order; positions in it are 1-based indexes in
	 * getContentInfoAndPlay.
	 */
	private List<Session> sessions;				// 分集全部数据
	/**
	 * The slice for the spinner's current page; list row positions index into this list, not into
	 * sessions.
	 */
	private List<Session> subSessions;			// 分集分页data
	private Session newSession;					// 最新一集session
	private Session lastViewSession;			// 上次播放session

	/**
	 * Set in getContentInfoAndPlay and possibly overwritten by reInitContentData. The handler
	 * reads it when the authorisation answer arrives, so a second click before then changes which
	 * episode starts.
	 */
	private int tempIndexId = 1;					// 记录当前播放的分集索引ID
	/**
	 * Passed to the player as lastViewPosition: -1 for the newest episode and for list clicks, and
	 * the saved position when resuming from the last-view text.
	 */
	private int tempLastViewPosition = -1;				// 记录上次播放的分集的播放位置
	private int lastViewPosition = -1;					// 记录上次播放的分集的播放位置(中转变量)
	private int lastViewIndexId = 0;					// 上次播放的分集的索引ID
	private int currentPage = 1;					// 当前第几页

	private String opusName;
	private String opusDetail;
	private String opusContent = "";
	private String tempContentId;					
	private String tempContentName;
	private String playUrl;

	private ListView lvCatalogue;
	private Button btnLogin;
	private Button btnIntro;
	private TextView tvNewContent;
	private TextView tvLastView;
	private TextView tvTitle;
	private Spinner spCatalogueSelect;

	private ArrayAdapter<String> spinerAdapter;
	private CatalogueAdapter adapter;
	private CustomProgressDialog customProgressDialog;
	private UserManagerDialog userManagerDialog;
	private SysUtil sysUtil;
	private NetApis netApis;
	/**
	 * Set by every constructor call, so it points at the most recently constructed instance.
	 * getInstance creates a bare activity, not started by the system, only if none exists yet.
	 * onDestroy clears it so that a destroyed activity is not kept.
	 */
	private static HomepageActivity instance = null;

	public static HomepageActivity getInstance() {
		if (instance == null) {
			instance = new HomepageActivity();
		}
		return instance;
	}

	public HomepageActivity() {
		instance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage);
		Tool.printLog("hp activity: onCreate");
		findViews();
		// init must run after findViews, since it sets adapters on lvCatalogue and
		// spCatalogueSelect. It must also run before initUI, which reads opusName and sessions
		// filled by the parse.
		init();
		initUI();
		setClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tool.printLog("hp activity: onResume");
		// Runs again on every return to this activity, so the last-view text picks up settings
		// saved in the meantime.
		reInitLastView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Tool.printLog("hp activity: onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Tool.printLog("hp activity: onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tool.printLog("hp activity: onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tool.printLog("hp activity: onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		Tool.printLog("hp activity: onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The exit confirmation opens on key-up, and finish runs only when the user confirms;
		// returning false leaves the event unconsumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources()
					.getString(R.string.is_exit_app));
			confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {

				@Override
				public void onOKKeyDown(Object object) {

				}

				@Override
				public void onOKKeyDown() {
					finish();
				}
			});
			confirmDialog.show();
		}
		return false;
	}
	/**
	 * 控件查找
	 */
	private void findViews() {
		btnLogin = findViewById(R.id.hp_btn_login);
		btnIntro = findViewById(R.id.hp_btn_intro);
		tvTitle = findViewById(R.id.hp_tv_title);
		tvLastView = findViewById(R.id.hp_tv_lastview);
		tvNewContent = findViewById(R.id.hp_tv_new_content);
		lvCatalogue = findViewById(R.id.hp_lv_catalogue);
		spCatalogueSelect = findViewById(R.id.hp_spinner_catatogue);
		customProgressDialog = new CustomProgressDialog(HomepageActivity.this);
	}

	/**
	 * 组建点击事件
	 */
	private void setClickListeners() {

		/*
		 * 剧情简介按钮监听
		 */
		btnIntro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntroDialog introDialog = new IntroDialog(HomepageActivity.this,
						opusDetail);
				introDialog.show();
			}
		});

		/*
		 * 管理中心按钮监听
		 */
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The network check comes before the login check, so no dialog opens while
				// offline.
				if(!SysUtil.checkNetworkStatus(HomepageActivity.this)){
					SysUtil.showTip(HomepageActivity.this, R.string.network_error);
					return;
				}
				
				//判断用户是否已登录
				if(!CartoonBookApplication.getInstance().isLogin()){
					LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
					loginDialog.show();
					loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
						
						@Override
						public void onOKKeyDown(Object object) {
							
						}
						
						@Override
						public void onOKKeyDown() {
							userManagerDialog = new UserManagerDialog(
									HomepageActivity.this);
							userManagerDialog.show();
							// The progress dialog stays up here; this file closes it only in the
							// handler or through the public dismissProgressDialog.
							customProgressDialog.show();
						}
					});
				}else{
					userManagerDialog = new UserManagerDialog(
							HomepageActivity.this);
					userManagerDialog.show();
					customProgressDialog.show();
				}
			}
		});

		// 上次播放按钮监听
		tvLastView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes from the saved position. lastViewIndexId is 0 when nothing was saved,
				// and getContentInfoAndPlay rejects that value.
				tempLastViewPosition = lastViewPosition;
				getContentInfoAndPlay(lastViewIndexId,sessions);
			}
		});
		// 最新一集按钮监听
		tvNewContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tempLastViewPosition = -1;
				// sessions.size() is the 1-based index of the last element, the newest episode;
				// with an empty list it is 0 and nothing happens.
				getContentInfoAndPlay(sessions.size(),sessions);
			}
		});
		// 播放列表
		lvCatalogue.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tempLastViewPosition = -1;
				// position is 0-based within subSessions, the current page's slice, so position+1
				// is its 1-based index in that list.
				getContentInfoAndPlay(position + 1,subSessions);
			}
		});
		// 下拉框选择事件
		spCatalogueSelect.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner position 0 is page 1, and the list adapter is rebuilt for that page.
				// Spinner reports its initial selection after layout, which is what first fills
				// the list, since init leaves subSessions empty.
				currentPage = position+1;
				subSessions = SysUtil.getSubList(sessions, currentPage,PAGESIZE);
				adapter = new CatalogueAdapter(HomepageActivity.this, subSessions);
				lvCatalogue.setAdapter(adapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		sysUtil = new SysUtil(HomepageActivity.this);
		netApis = new NetApis(this);
		sessions = new ArrayList<Session>();
		subSessions = new ArrayList<Session>();
		// A JSONException from a malformed or incomplete response is only logged; sessions keeps
		// any items added before the failing key.
		try {
			getIntentData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new CatalogueAdapter(this,subSessions);
		lvCatalogue.setAdapter(adapter);
		// The spinner's page labels come from the session count, so parsing must finish before
		// this line.
		spinerAdapter = new ArrayAdapter<String>(HomepageActivity.this,R.layout.spinner_item, SysUtil.int2PageArray(sessions.size(),PAGESIZE));
		spinerAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
		spCatalogueSelect.setAdapter(spinerAdapter);
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
		tvTitle.setText(opusName);
		if(sessions.size() > 0){
			// The last entry in response order is treated as the newest episode.
			newSession = sessions.get(sessions.size()-1);
			tvNewContent.setText(newSession.getContentName());
		}
	}

	/**
	 * 刷新上次播放
	 */
	private void reInitLastView(){
		lastViewPosition = sysUtil.getInt("viewSessionPosition",-1);
		lastViewIndexId = sysUtil.getInt("viewIndexId", 0);
		// Only a saved index within 1..sessions.size() is shown. For example, viewIndexId 3 with
		// 10 sessions shows sessions.get(2) with the formatted position; any other value leaves
		// the text as it was.
		if(sessions.size() > 0 && lastViewIndexId > 0 && lastViewIndexId <= sessions.size()){
			lastViewSession = sessions.get(lastViewIndexId-1);
			tvLastView.setText(lastViewSession.getContentName()+" "+SysUtil.timeFormat(lastViewPosition));
		}
	}
	/**
	 * 获取Intent数据
	 * @throws JSONException 
	 */
	private void getIntentData() throws JSONException{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			opusContent = bundle.getString("opusContent");
			Tool.printLog("opusContent:"+opusContent);
			parseOpusContent(opusContent);
		}
	}
	
	/**
	 * 解析节目内容
	 * @param content
	 * @throws JSONException
	 */
	private void parseOpusContent(String content) throws JSONException{
		// getString, getJSONObject, getJSONArray and getInt throw JSONException on missing keys.
		// Any resultCode other than "200000" leaves sessions untouched.
		if(content != null){
			Tool.printLog(content);
			JSONObject responeJsonObject = new JSONObject(content);
			if("200000".equals(responeJsonObject.getString("resultCode"))){
				JSONObject opusJsonObject = responeJsonObject.getJSONObject("content");
				opusName = opusJsonObject.getString("name");
				opusDetail = opusJsonObject.getString("description");
				
				JSONArray sessionsJsonArray = opusJsonObject.getJSONArray("items");
				// Cleared before refilling so that a second parse does not duplicate entries.
				sessions.clear();
				if(sessionsJsonArray!= null && sessionsJsonArray.length()>0){
					for(int i=0;i<sessionsJsonArray.length();i++){
						JSONObject sessionJsonObject = sessionsJsonArray.getJSONObject(i);
						
						Session session = new Session();
						session.setContentId(sessionJsonObject.getString("contentCode"));
						session.setContentName(sessionJsonObject.getString("contentName"));
						session.setIsFree(sessionJsonObject.getString("isFree"));
						session.setIndexId(sessionJsonObject.getInt("sequence"));
						sessions.add(session);
					}
				}
			}
		}
	}

	/**
	 * 启动播放器
	 * @param contentId
	 * @param contentName
	 * @param playUrl
	 * @param indexId
	 * @param opusContent
	 * @param lastViewPosition
	 */
	private void startIntent(String contentId,String contentName,String playUrl,int indexId,String opusContent,int lastViewPosition) {
		Intent intent = new Intent(HomepageActivity.this, TMBPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		bundle.putString("contentName", contentName);
		bundle.putString("playUrl", playUrl);
		bundle.putInt("indexId", indexId);
		bundle.putString("opusContent", opusContent);
		bundle.putInt("lastViewPosition", lastViewPosition);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 刷新数据
	 * @param content
	 * @throws JSONException
	 */
	private void reInitContentData(JSONObject content) throws JSONException{
		// Replaces the episode chosen by the click with the server's values, including playURL,
		// which goes into the playUrl field that the handler passes to startIntent.
		tempIndexId = content.getInt("sequence");
		tempContentId = content.getString("contentCode");
		tempContentName = content.getString("contentName");
		playUrl = content.getString("playURL");
	}
	
	/**
	 * 获取分集内容并播放
	 * @param indexId
	 * @param sessions
	 */
	private void getContentInfoAndPlay(int indexId,List<Session> sessions)
	{
		// 无上次播放记录或列表为空时不处理
		if(indexId < 1 || indexId > sessions.size()){
			return;
		}
		Session session = sessions.get(indexId- 1);
		tempIndexId = session.getIndexId();
		tempContentId = session.getContentId();
		tempContentName = session.getContentName();
		
		// Only sequence 1 skips network, login and authorisation and plays the local file, with an
		// empty path when there is no SD card.
		if(tempIndexId == 1){
			String playUrl = "";
			if(SysUtil.isHasSDCard()){
				playUrl = SysUtil.getDownloadFolderPath("cartoonbook")+"/"+getResources().getString(R.string.first_session_video_name);
			}
			startIntent(tempContentId, tempContentName, playUrl, tempIndexId, opusContent, tempLastViewPosition);
		}else if(!SysUtil.checkNetworkStatus(HomepageActivity.this)){
			SysUtil.showTip(HomepageActivity.this, R.string.network_error);
		}else if (!CartoonBookApplication.getInstance().isLogin()) {
			LoginDialog loginDialog = new LoginDialog(this);
			// After a successful login, the same authorisation path as the else branch runs.
			// tempContentId is read when OK is pressed, not when the item was clicked.
			loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
				
				@Override
				public void onOKKeyDown(Object object) { }
				
				@Override
				public void onOKKeyDown() {
					customProgressDialog.show();
					new OrderAuthThread(tempContentId).start();
				}
			});
			loginDialog.show();
		}else {
			customProgressDialog.show();
			new OrderAuthThread(tempContentId).start();
		}
	}
	
	/**
	 * 鉴权线程
	 */
	class OrderAuthThread extends Thread {
		String contentCode = "";
		public OrderAuthThread(String contentCode) {
			this.contentCode = contentCode;
		}
		public void run() {
			super.run();
			String respone = "";
			try {
				// On NetException respone stays "", which the handler reports as get_data_failure.
				respone = netApis.orderAuth(contentCode);
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = ORDER_AUTH_THREAD;
			// The handler was created without a Looper argument, so it runs on the thread that
			// built the activity; the dialogs and startActivity then run there.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ORDER_AUTH_THREAD:
				// Dismissed first so that every outcome, including errors, closes the wait dialog.
				customProgressDialog.dismiss();
				String respone = msg.obj.toString();
				if (respone == null || "".equals(respone.trim())) {
					SysUtil.showTip(HomepageActivity.this, R.string.get_data_failure);
					return;
				}
				try {
					JSONObject responeJsonObject = new JSONObject(respone);
					// "000000" means authorised; any other code shows the server's resultMessage.
					if (responeJsonObject.getString("resultCode").equals("000000")) {
						// 没有内容时，显示订购对话框
						if (!responeJsonObject.has("content")) {
							// Without "content", the OrderDialog is shown; its OK callback hands
							// back an object whose toString becomes the play URL.
							OrderDialog orderDialog = new OrderDialog(HomepageActivity.this, responeJsonObject, tempContentId);
							orderDialog.setOnDialogOKListener(new OnDialogOKListner() {
								@Override
								public void onOKKeyDown(Object object) {
									String playUrl = object.toString();
									startIntent(tempContentId, tempContentName,
											playUrl, tempIndexId, opusContent,
											tempLastViewPosition);
								}
								@Override
								public void onOKKeyDown() {}
							});
							orderDialog.show();
						}
						// 有内容，直接播放
						else {
							JSONObject contentJsonObject = responeJsonObject.getJSONObject("content");
							Tool.printErrorLog("content:"+contentJsonObject.toString());
							// Must run before startIntent so that the player gets the server's
							// playURL and the temp fields taken from the response.
							reInitContentData(contentJsonObject);
							startIntent(tempContentId, tempContentName,	playUrl, tempIndexId, opusContent,
									tempLastViewPosition);
						}
						return;
					} else {
						SysUtil.showTip(HomepageActivity.this, responeJsonObject.getString("resultMessage"));
						return;
					}

				} catch (JSONException e) {
					SysUtil.showTip(HomepageActivity.this, R.string.get_data_failure);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 关闭等待对话框
	 */
	public void dismissProgressDialog(){
		// The null and isShowing checks let this be called when the dialog was never created or is
		// already closed.
		if(customProgressDialog != null && customProgressDialog.isShowing()){
			customProgressDialog.dismiss();
		}
	}
}
