package com.dalretra.book.c000000283824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalretra.book.c000000283824.activity.HomepageActivity;
import com.dalretra.book.c000000283824.activity.TMBPlayer;
import com.dalretra.book.c000000283824.util.SysUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends AppHarness {

	private String firstEpisodePath() {
		return SysUtil.getDownloadFolderPath("cartoonbook") + "/" + app.getString(R.string.first_session_video_name);
	}

	@Test
	public void firstEpisodePlaysSdCardCopyWithoutNetworkOrLogin() throws Exception {
		HomepageActivity homepage = homepage();
		setNetwork(false);
		tapEpisode(homepage, 0);
		Intent intent = startedActivity();
		assertEquals(TMBPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(firstEpisodePath(), intent.getStringExtra("playUrl"));
		assertEquals(1, intent.getIntExtra("indexId", 0));
	}

	@Test
	public void playerPlaysPausesResumesAndMarksPlayingEpisode() throws Exception {
		tapEpisode(homepage(), 0);
		TMBPlayer player = Robolectric.buildActivity(TMBPlayer.class, startedActivity()).setup().get();
		VideoView video = player.findViewById(R.id.dalretra_player_surfaceview);
		assertEquals(firstEpisodePath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("Episode 1", ((TextView) player.findViewById(R.id.dalretra_player_pl_title)).getText().toString());
		ListView list = player.findViewById(R.id.tp_lv_sessionlist);
		assertEquals(26, list.getAdapter().getCount());
		int yellow = app.getResources().getColor(R.color.yellow);
		assertEquals(yellow, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		assertFalse(yellow == ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
		player.findViewById(R.id.dalretra_player_action_playpause).performClick();
		assertFalse(video.isPlaying());
		player.findViewById(R.id.dalretra_player_action_playpause).performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void leftPlayerBecomesLastViewThatResumesAtItsPosition() throws Exception {
		tapEpisode(homepage(), 0);
		ActivityController<TMBPlayer> player = Robolectric.buildActivity(TMBPlayer.class, startedActivity()).setup();
		((VideoView) player.get().findViewById(R.id.dalretra_player_surfaceview)).seekTo(65000);
		player.pause();
		HomepageActivity homepage = homepage();
		TextView lastView = homepage.findViewById(R.id.hp_tv_lastview);
		assertEquals("Episode 1 00:01:05", lastView.getText().toString());
		lastView.performClick();
		Intent intent = startedActivity();
		assertEquals(65000, intent.getIntExtra("lastViewPosition", -1));
		TMBPlayer again = Robolectric.buildActivity(TMBPlayer.class, intent).setup().get();
		assertEquals(65000, ((VideoView) again.findViewById(R.id.dalretra_player_surfaceview)).getCurrentPosition());
	}

	@Test
	public void newestPlaysLastEpisodeThroughLoginAndOrder() throws Exception {
		homepage().findViewById(R.id.hp_tv_new_content).performClick();
		login("13800138000", "cartoon1");
		waitFor(() -> dialog().findViewById(R.id.do_btn_ok) != null);
		service.setPaymentOn(true);
		click(R.id.do_btn_ok);
		Intent intent = startedActivity();
		assertEquals(26, intent.getIntExtra("indexId", 0));
		assertTrue(intent.getStringExtra("playUrl").endsWith("/026.mp4"));
	}
}
