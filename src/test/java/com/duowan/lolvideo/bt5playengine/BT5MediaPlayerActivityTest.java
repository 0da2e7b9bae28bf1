package com.duowan.lolvideo.bt5playengine;

import static com.duowan.lolvideo.PlayerHost.MEDIA;
import static com.duowan.lolvideo.PlayerHost.SEG0;
import static com.duowan.lolvideo.PlayerHost.SEG1;
import static com.duowan.lolvideo.PlayerHost.SH2001;
import static com.duowan.lolvideo.PlayerHost.playIntent;
import static com.duowan.lolvideo.PlayerHost.assertAt;
import static com.duowan.lolvideo.PlayerHost.shown;
import static com.duowan.lolvideo.PlayerHost.text;
import static com.duowan.lolvideo.PlayerHost.video;
import static com.duowan.lolvideo.PlayerHost.waitPlaying;
import static com.duowan.lolvideo.PlayerHost.waitText;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BT5MediaPlayerActivityTest {

	@Before
	public void setUp() {
		PlayerHost.prepare();
	}

	/** A video opened as VideoPlayHandler opens it when the engine is installed. */
	private static ActivityController<BT5MediaPlayerActivity> open(String vid) throws Exception {
		PlayerHost.engineFiles();
		Intent intent = playIntent(video(vid));
		assertEquals(BT5MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BT5MediaPlayerActivity.class, intent).setup();
	}

	@Test
	public void playsASiteVideoSegmentAfterSegment() throws Exception {
		Activity a = open("sh2001").get();
		waitPlaying(a, SEG0);
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
		ShadowLooper.idleMainLooper(5, SECONDS);
		waitText(a, R.id.playtime_tv, "00:05");
		assertEquals("01:00", text(a, R.id.duration_tv));
		ShadowLooper.idleMainLooper(60, SECONDS);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));
	}

	@Test
	public void takesAFinishedLocalSegmentFirstAndLetvVideosFromTheLetvCloud() throws Exception {
		File file = PlayerHost.downloaded(video("sh2002"));
		Activity a = open("sh2002").get();
		waitPlaying(a, file.getAbsolutePath());
		assertEquals("本地缓存", text(a, R.id.play_network_state));

		Activity letv = open("lt7001").get();
		waitPlaying(letv, MEDIA + "lt7001-0.mp4");
		assertEquals("LOL 新英雄登场 宣传片", text(letv, R.id.play_title));
	}

	/** Also leaving the screen: the engine view ends its playback with a completion at once (F5). */
	@Test
	public void segmentPickerSeekBarFavouriteShareAndResume() throws Exception {
		ActivityController<BT5MediaPlayerActivity> c = open("sh2001");
		Activity a = c.get();
		waitPlaying(a, SEG0);
		a.findViewById(R.id.video_seg_sel).performClick();
		ListView segs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.videoSegLv);
		assertEquals(2, segs.getCount());
		segs.performItemClick(null, 1, 1);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));

		SeekBar bar = a.findViewById(R.id.play_seekbar);
		bar.setProgress(30);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertAt(a, 30000);

		a.findViewById(R.id.favor).performClick();
		assertTrue(VideoProvider.checkFavorVideo(video("sh2001")));
		a.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("该视频成功分享到腾讯微博", ShadowToast.getTextOfLatestToast());

		c.pause().stop().destroy();
		Activity again = open("sh2001").get();
		waitPlaying(again, SEG1);
		assertAt(again, 30000);
		assertEquals("(2/2) " + SH2001, text(again, R.id.play_title));
	}

	@Test
	public void resumesWhereTheFragmentPlayerLeftOffBeforeTheEngineWasInstalled() throws Exception {
		ActivityController<NewPlayerFragmentActivity> before = Robolectric.buildActivity(NewPlayerFragmentActivity.class,
				playIntent(video("lt7001"))).setup();
		waitPlaying(before.get(), MEDIA + "lt7001-0.mp4");
		ShadowLooper.idleMainLooper(20, SECONDS);
		before.pause().stop().destroy();

		Activity a = open("lt7001").get();
		waitPlaying(a, MEDIA + "lt7001-0.mp4");
		assertAt(a, 20000);
	}

	/** F5: a reload's stop ends with a completion at once, which must not start a second load. */
	@Test(timeout = 120000)
	public void leavingWhileTheVideoLoadsAndComingBackPlaysItOnce() throws Exception {
		PlayerHost.engineFiles();
		ActivityController<BT5MediaPlayerActivity> c = Robolectric.buildActivity(BT5MediaPlayerActivity.class,
				playIntent(video("sh2001"))).create().start().resume().pause();
		Activity a = c.get();
		waitPlaying(a, SEG0);
		c.resume();
		waitPlaying(a, SEG0);
		RoboHost.waitFor(() -> false, 1000);
		assertEquals(SEG0, PlayerHost.source(a));
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
	}

	@Test
	public void retriesOnceOnAnErrorReportsEachAndThenShowsTheTip() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		int before = StandInServer.errorReports().size();
		Activity a = open("sh2001").get();
		assertTrue(RoboHost.waitFor(() -> PlayerHost.source(a).equals(SEG0), 10000));
		ShadowMediaPlayer first = PlayerHost.player(a);
		first.invokeErrorListener(1, -1004);
		ShadowLooper.idleMainLooper();
		assertEquals("播放出错，自动重新加载一次", ShadowToast.getTextOfLatestToast());
		assertTrue(RoboHost.waitFor(() -> PlayerHost.player(a) != first && PlayerHost.source(a).equals(SEG0), 10000));
		PlayerHost.player(a).invokeErrorListener(1, -1004);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a, R.id.player_error_rl));
		assertEquals("播放视频出错, 点击刷新播放!", text(a, R.id.player_error_tip));
		assertTrue(RoboHost.waitFor(() -> StandInServer.errorReports().size() == before + 2, 10000));
		List<Map<String, String>> reports = StandInServer.errorReports().subList(before, before + 2);
		assertEquals("1", reports.get(0).get("err_happen_count"));
		assertEquals("2", reports.get(1).get("err_happen_count"));
		assertEquals("sh2001", reports.get(1).get("vid"));
		assertEquals("SOHU", reports.get(1).get("vprovider"));
	}
}
