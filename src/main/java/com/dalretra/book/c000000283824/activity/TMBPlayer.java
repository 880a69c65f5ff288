/*
 * Plays one episode from the playUrl extra in a VideoView, lists every episode parsed from the
 * opusContent extra with the current one marked, and switches between play and pause from one
 * button. All input comes from the intent extras when the screen is created. onPause writes the
 * episode index and the playback position through SysUtil, so the last viewing outlasts leaving
 * the screen.
 */
package com.dalretra.book.c000000283824.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.adapter.SessionsAdapter;
import com.dalretra.book.c000000283824.model.Session;
import com.dalretra.book.c000000283824.util.SysUtil;
import com.dalretra.book.c000000283824.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器：播放一集，列出全部分集，离开时记下上次播放的分集和位置
 */
public class TMBPlayer extends Activity {

	private VideoView videoView;
	private View btnPlayPause;
	private SysUtil sysUtil;
	/**
	 * Episode index from the indexId extra; it marks the playing row and is stored again in
	 * onPause.
	 */
	private int indexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		sysUtil = new SysUtil(this);
		Bundle bundle = getIntent().getExtras();
		indexId = bundle.getInt("indexId");
		String playUrl = bundle.getString("playUrl");
		// Defaults to -1 when the extra is missing, which skips the seek below.
		int lastViewPosition = bundle.getInt("lastViewPosition", -1);
		Tool.printLog("TMBPlayer: playUrl:" + playUrl + " lastViewPosition:" + lastViewPosition);

		((TextView) findViewById(R.id.dalretra_player_pl_title)).setText(bundle.getString("contentName"));
		SessionsAdapter adapter = new SessionsAdapter(this, parseSessions(bundle.getString("opusContent")));
		// The indexId extra is passed straight in as the row to mark as playing.
		adapter.setPlayingPosition(indexId);
		((ListView) findViewById(R.id.tp_lv_sessionlist)).setAdapter(adapter);

		videoView = findViewById(R.id.dalretra_player_surfaceview);
		videoView.setVideoPath(playUrl);
		if (lastViewPosition >= 0) {
			videoView.seekTo(lastViewPosition);
		}
		// start runs after the optional seek, so playback begins at the saved point.
		videoView.start();

		btnPlayPause = findViewById(R.id.dalretra_player_action_playpause);
		btnPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background shows what the next tap will do: after a pause it shows play,
				// after a start it shows pause.
				if (videoView.isPlaying()) {
					videoView.pause();
					btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_play_bright);
				} else {
					videoView.start();
					btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_pause_bright);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 转入后台或关闭时记下上次播放
		sysUtil.saveInt("viewIndexId", indexId);
		// Position in milliseconds, as reported by the VideoView.
		sysUtil.saveInt("viewSessionPosition", videoView.getCurrentPosition());
	}

	/**
	 * Builds Session rows from the JSON path content.items, taking contentName and using sequence
	 * as indexId; contentId and isFree stay null. A JSONException ends parsing, so the rows built
	 * before the bad item are returned, or an empty list if the outer structure is wrong.
	 */
	private List<Session> parseSessions(String opusContent) {
		List<Session> sessions = new ArrayList<Session>();
		try {
			JSONArray items = new JSONObject(opusContent).getJSONObject("content").getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				Session session = new Session();
				session.setContentName(items.getJSONObject(i).getString("contentName"));
				session.setIndexId(items.getJSONObject(i).getInt("sequence"));
				sessions.add(session);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessions;
	}
}
