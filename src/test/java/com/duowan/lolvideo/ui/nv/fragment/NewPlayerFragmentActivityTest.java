/*
 * Robolectric tests that open NewPlayerFragmentActivity with PlayerHost's play intent for a video
 * and wait until a named media URL is playing. They then drive the screen: they advance the main
 * looper clock, click views, call the seek bar listener, and send touch events. Finally they check
 * titles, play times, positions, window brightness, favourites and dialogs. PlayerHost.prepare
 * runs before every test, and most tests open the video through open(), which calls
 * PlayerHost.camera720p first.
 */
package com.duowan.lolvideo.ui.nv.fragment;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.provider.VideoProvider;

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

@RunWith(RobolectricTestRunner.class)
public class NewPlayerFragmentActivityTest {

	@Before
	public void setUp() {
		PlayerHost.prepare();
	}

	/** A video on a 720p device, opened as VideoPlayHandler opens it. */
	private static ActivityController<NewPlayerFragmentActivity> open(String vid) {
		PlayerHost.camera720p();
		// setup() takes the activity through create, start, post-create, resume and visible. The
		// controller is returned rather than the activity so a test can later pause, stop and
		// destroy it, as resumesTheSavedSegmentAndPositionWhenOpenedAgain does.
		return Robolectric.buildActivity(NewPlayerFragmentActivity.class, playIntent(video(vid))).setup();
	}

	/**
	 * Clicks the segment selector, takes the list from the newest dialog and clicks the entry at
	 * index. Index is zero-based, so 1 picks the second segment, which callers then expect to play
	 * as SEG1.
	 */
	private static void pickSegment(Activity a, int index) {
		a.findViewById(R.id.video_seg_sel).performClick();
		ListView segs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.videoSegLv);
		// The count check limits this helper to two-segment videos such as sh2001; a video with
		// another count fails here before any click.
		assertEquals(2, segs.getCount());
		// The position and the id are both passed as index, and no row view is passed.
		segs.performItemClick(null, index, index);
	}

	@Test
	public void playsASiteVideoSegmentAfterSegment() {
		Activity a = open("sh2001").get();
		waitPlaying(a, SEG0);
		// The title is prefixed with the one-based segment number over the segment count: "(1/2)"
		// while SEG0 plays.
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
		// "01:00" is a 60-second segment.
		assertEquals("01:00", text(a, R.id.duration_tv));
		ShadowLooper.idleMainLooper(5, SECONDS);
		// After 5 seconds of looper time, the play clock is expected to read 00:05.
		waitText(a, R.id.playtime_tv, "00:05");
		// Another 60 seconds makes 65 in all, past the 60-second end of the first segment, so
		// playback is expected to move on to SEG1 by itself.
		ShadowLooper.idleMainLooper(60, SECONDS);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));
		PlayerHost.replayFromTheEnd(a);
	}

	/**
	 * A Letv video's address comes from the Letv cloud. That a finished download is played first is
	 * tested in DownloadTabTest.startResetsRunningRowsAndPlayersFindAFinishedSegment.
	 */
	@Test
	public void playsLetvVideosFromTheLetvCloud() {
		// Built without open(), so PlayerHost.camera720p is not called for this test.
		Activity letv = Robolectric.buildActivity(NewPlayerFragmentActivity.class, playIntent(video("lt7001"))).setup().get();
		waitPlaying(letv, MEDIA + "lt7001-0.mp4");
		// Searches every request RoboHost logged from 0 on for the GET of gpc.php that carries
		// vu=lt7001, the Letv cloud lookup for this video.
		assertTrue(RoboHost.requestsSince(0).stream().anyMatch(r -> r.startsWith("GET api.braroto.com /gpc.php") && r.contains("vu=lt7001")));
		// Unlike the site video, the title has no "(n/m)" segment prefix.
		assertEquals("LOL 新英雄登场 宣传片", text(letv, R.id.play_title));
	}

	@Test
	public void segmentPickerSeekBarFlingFavouriteAndShare() {
		Activity a = open("sh2001").get();
		waitPlaying(a, SEG0);
		pickSegment(a, 1);
		waitPlaying(a, SEG1);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));

		SeekBar bar = a.findViewById(R.id.play_seekbar);
		// Calls the listener directly as a user change (fromUser true) to 30000 ms; no touch on
		// the bar itself is simulated.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		// Runs the work posted by the listener before the position is checked.
		ShadowLooper.idleMainLooper();
		assertAt(a, 30000);
		waitText(a, R.id.playtime_tv, "00:30");
		View screen = a.findViewById(R.id.playView);
		long t = SystemClock.uptimeMillis();
		// A drag 100 px to the right along y 200 over 40 ms. It is expected to move playback from
		// 30000 to 40000 ms, 10 seconds forward.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 200, 0));
		ShadowLooper.idleMainLooper();
		assertAt(a, 40000);
		// The tip shows the target time over the 01:00 duration.
		assertEquals("滑动到：00:40 / 01:00", text(a, R.id.scroll_seekto_tip));

		a.findViewById(R.id.favor).performClick();
		assertTrue(VideoProvider.checkFavorVideo(video("sh2001")));
		a.findViewById(R.id.share).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Touches reach the player as a device delivers them to its window, which sits below a 24 px
	 * status bar: a tap hides the controls, a slide up on the left edge brightens by its travel.
	 */
	@Test
	public void tapAndSlideOnThePlayerBelowTheStatusBar() {
		Activity a = open("sh2001").get();
		waitPlaying(a, SEG0);
		View window = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Screen point (80, 174) reaches the window as (80, 150). Down and up 50 ms apart with no
		// move make a tap.
		window.dispatchTouchEvent(belowStatusBar(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 174, 0)));
		window.dispatchTouchEvent(belowStatusBar(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80, 174, 0)));
		// One second of looper time lets the tap's effect run before the top controls are checked
		// for GONE.
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertEquals(View.GONE, a.findViewById(R.id.play_controller_top).getVisibility());

		t = SystemClock.uptimeMillis();
		// Down at x 30, near the left edge, then a move to y 74: 100 px upward, or 150 to 50 in
		// window points. No ACTION_UP is sent, so brightness is checked mid-slide.
		window.dispatchTouchEvent(belowStatusBar(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 174, 0)));
		window.dispatchTouchEvent(belowStatusBar(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 30, 74, 0)));
		float height = a.getWindowManager().getDefaultDisplay().getHeight();
		// Brightness is expected to be 0.5 plus the travel over the display height. For a height
		// of 1280 that is 0.5 + 100/1280 ≈ 0.578, within 0.001.
		assertEquals(0.5f + 100 / height, a.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** A touch at a screen point, as the window below the status bar gets it. */
	private static MotionEvent belowStatusBar(MotionEvent screenPoint) {
		// Moves the event in place and returns the same object, so the caller's event is changed.
		// For example, y 174 becomes 150.
		screenPoint.offsetLocation(0, -24);
		return screenPoint;
	}

	@Test
	public void resumesTheSavedSegmentAndPositionWhenOpenedAgain() {
		ActivityController<NewPlayerFragmentActivity> c = open("sh2001");
		waitPlaying(c.get(), SEG0);
		pickSegment(c.get(), 1);
		waitPlaying(c.get(), SEG1);
		// Plays 20 seconds into the second segment; the reopened player is expected at that point,
		// 20000 ms.
		ShadowLooper.idleMainLooper(20, SECONDS);
		// The first activity is ended through its lifecycle before the second open, so the
		// reopened one must find the segment and position without the first activity still alive.
		c.pause().stop().destroy();

		Activity a = open("sh2001").get();
		waitPlaying(a, SEG1);
		assertAt(a, 20000);
		assertEquals("(2/2) " + SH2001, text(a, R.id.play_title));
	}

	@Test
	public void retriesOnceOnAnErrorReportsEachAndThenShowsTheTip() {
		// Gives every data source a 60000 ms duration and a preparation delay of -1. It is set
		// before open() so it applies to the players the activity creates.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		PlayerHost.failTwice(open("sh2001").get());
	}
}
