/*
 * Plays videos in BT5MediaPlayerActivity after PlayerHost.engineFiles creates the engine library
 * files, so the screen opens as if the engine were installed. Each test starts from the play
 * intent VideoPlayHandler builds and follows the ShadowMediaPlayer inside the engine view. The
 * media info provider set in RoboHost.prepare gives every source a 60000 ms length, which is why
 * 60 seconds of looper time ends a segment.
 */
package com.duowan.lolvideo.bt5playengine;

import static com.duowan.lolvideo.PlayerHost.SEG0;
import static com.duowan.lolvideo.PlayerHost.SEG1;
import static com.duowan.lolvideo.PlayerHost.SH2001;
import static com.duowan.lolvideo.PlayerHost.playIntent;
import static com.duowan.lolvideo.PlayerHost.assertAt;
import static com.duowan.lolvideo.PlayerHost.text;
import static com.duowan.lolvideo.PlayerHost.waitPlaying;
import static com.duowan.lolvideo.PlayerHost.waitText;
import static com.duowan.lolvideo.RoboHost.MEDIA;
import static com.duowan.lolvideo.RoboHost.video;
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

import java.io.File;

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
		// setup takes the activity to resumed, with the video serialized in the intent as the app
		// sends it.
		return Robolectric.buildActivity(BT5MediaPlayerActivity.class, playIntent(video(vid))).setup();
	}

	@Test
	public void playsASiteVideoSegmentAfterSegment() throws Exception {
		Activity a = open("sh2001").get();
		waitPlaying(a, SEG0);
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
		// Advances the main looper's clock five seconds; the shadow player's position follows it,
		// so the progress text reaches 00:05.
		ShadowLooper.idleMainLooper(5, SECONDS);
		waitText(a, R.id.playtime_tv, "00:05");
		assertEquals("01:00", text(a, R.id.duration_tv));
		// Sixty more seconds pass the end of the 60000 ms first segment, so its completion moves
		// playback to SEG1 and the title to (2/2).
		ShadowLooper.idleMainLooper(60, SECONDS);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));
		PlayerHost.replayFromTheEnd(a);
	}

	@Test
	public void takesAFinishedLocalSegmentFirstAndLetvVideosFromTheLetvCloud() throws Exception {
		// A finished local file for sh2002's first segment makes the player use that absolute path
		// instead of a network URL.
		File file = PlayerHost.downloaded(video("sh2002"));
		Activity a = open("sh2002").get();
		waitPlaying(a, file.getAbsolutePath());
		assertEquals("本地缓存", text(a, R.id.play_network_state));

		Activity letv = open("lt7001").get();
		waitPlaying(letv, MEDIA + "lt7001-0.mp4");
		assertEquals("LOL 新英雄登场 宣传片", text(letv, R.id.play_title));
	}

	/** Also leaving the screen: the engine view ends its playback with a completion at once. */
	@Test
	public void segmentPickerSeekBarFavouriteShareAndResume() throws Exception {
		ActivityController<BT5MediaPlayerActivity> c = open("sh2001");
		Activity a = c.get();
		waitPlaying(a, SEG0);
		a.findViewById(R.id.video_seg_sel).performClick();
		ListView segs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.videoSegLv);
		assertEquals(2, segs.getCount());
		// Position 1 is the second segment; the item click switches playback to SEG1.
		segs.performItemClick(null, 1, 1);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));

		SeekBar bar = a.findViewById(R.id.play_seekbar);
		// Progress 30 gives the 30000 ms position that assertAt checks below; the seek is issued
		// from the stop-tracking callback, not from setProgress.
		bar.setProgress(30);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertAt(a, 30000);

		a.findViewById(R.id.favor).performClick();
		assertTrue(VideoProvider.checkFavorVideo(video("sh2001")));
		a.findViewById(R.id.share).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Leaving saves the segment and position, so reopening sh2001 resumes SEG1 at 30 seconds.
		c.pause().stop().destroy();
		Activity again = open("sh2001").get();
		waitPlaying(again, SEG1);
		assertAt(again, 30000);
		assertEquals("(2/2) " + SH2001, text(again, R.id.play_title));
	}

	/**
	 * A segment picked while the first one's address is still looked up plays, and only it: a second
	 * start would wait on the UI thread for an end that never comes, until the timeout interrupts it.
	 */
	@Test(timeout = 90000)
	public void aSegmentPickedWhileTheFirstIsLookedUpPlaysAlone() throws Exception {
		PlayerHost.engineFiles();
		Intent intent = playIntent(video("sh2001"));
		long start = System.currentTimeMillis();
		Activity a;
		// the stand-in answers no lookup until the pick is made
		synchronized (StandInServer.requests()) {
			a = Robolectric.buildActivity(BT5MediaPlayerActivity.class, intent).setup().get();
			a.findViewById(R.id.video_seg_sel).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.videoSegLv)).performItemClick(null, 1, 1);
		}
		waitPlaying(a, SEG1);
		ShadowLooper.idleMainLooper();
		// Staying under 60 seconds shows that no second start waited out a timeout on the UI
		// thread.
		assertTrue(System.currentTimeMillis() - start < 60000);
		assertEquals(SEG1, PlayerHost.source(a));
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));
	}

	@Test
	public void resumesWhereTheFragmentPlayerLeftOffBeforeTheEngineWasInstalled() throws Exception {
		// The fragment player plays lt7001 for 20 seconds and is destroyed; the engine screen
		// opened next must start from that saved position.
		ActivityController<NewPlayerFragmentActivity> before = Robolectric.buildActivity(NewPlayerFragmentActivity.class,
				playIntent(video("lt7001"))).setup();
		waitPlaying(before.get(), MEDIA + "lt7001-0.mp4");
		ShadowLooper.idleMainLooper(20, SECONDS);
		before.pause().stop().destroy();

		Activity a = open("lt7001").get();
		waitPlaying(a, MEDIA + "lt7001-0.mp4");
		assertAt(a, 20000);
	}

	/** A reload's stop ends with a completion at once, which must not start a second load. */
	@Test(timeout = 120000)
	public void leavingWhileTheVideoLoadsAndComingBackPlaysItOnce() throws Exception {
		PlayerHost.engineFiles();
		ActivityController<BT5MediaPlayerActivity> c = Robolectric.buildActivity(BT5MediaPlayerActivity.class,
				playIntent(video("sh2001"))).create().start().resume().pause();
		Activity a = c.get();
		waitPlaying(a, SEG0);
		c.resume();
		waitPlaying(a, SEG0);
		ShadowLooper.idleMainLooper();
		assertEquals(SEG0, PlayerHost.source(a));
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
	}

	@Test
	public void retriesOnceOnAnErrorReportsEachAndThenShowsTheTip() throws Exception {
		// A preparation delay of -1 means no source ever finishes preparing, so both errors in
		// failTwice reach a player that is still preparing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		PlayerHost.failTwice(open("sh2001").get());
	}
}
