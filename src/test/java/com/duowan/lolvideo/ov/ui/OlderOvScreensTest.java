/*
 * Exercises the older single screens one at a time. They are the tagged video list, favourites,
 * and the player in four cases: a swipe seek, leaving before the URL arrives, a segment that
 * cannot open, and a full play to the end. Network answers come from StandInServer, and asked()
 * counts only requests made after setUp recorded the request-list size. The player tests swap the
 * player's command pool for a counting one. They then wait until its count falls to zero, so that
 * their assertions see the effect of every command already sent.
 */
package com.duowan.lolvideo.ov.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braroto.LetvVideo;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OlderOvScreensTest {

	/**
	 * Size of the server's request list when the test began; requests before this index belong to
	 * earlier tests.
	 */
	private int mark;

	@Before
	public void setUp() {
		RoboHost.prepare();
		mark = StandInServer.requests().size();
	}

	/** Swaps the player's command pool for a like one that counts the commands not yet run. */
	private static AtomicInteger countCommands(PlayActivity a) {
		AtomicInteger pending = new AtomicInteger();
		// Reflection replaces the private executorService of the activity's mediaPlayer object.
		// With no core threads and a SynchronousQueue, each command is handed straight to a thread
		// and never waits in a queue.
		ReflectionHelpers.setField(ReflectionHelpers.getField(a, "mediaPlayer"), "executorService",
				new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
					@Override
					public void execute(Runnable command) {
						// The count goes up before the command is handed over, so a poll cannot
						// see zero while a command is between submission and run.
						pending.incrementAndGet();
						super.execute(command);
					}

					@Override
					protected void afterExecute(Runnable r, Throwable t) {
						// afterExecute runs after each command ends, even one that threw, so zero
						// means every submitted command has finished.
						pending.decrementAndGet();
					}
				});
		return pending;
	}

	private boolean asked(String request) {
		// The live list is copied before slicing, so requests added by other threads during the
		// check cannot disturb the sublist.
		return new ArrayList<String>(StandInServer.requests()).subList(mark, StandInServer.requests().size()).contains(request);
	}

	/** The list fills from the current API for the first tag; choosing another tag in the dialog reloads. */
	@Test
	public void videoListLoadsFirstTagAndSwitchesTag() {
		VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.videosLV);
		// Rows load off the main thread, so the test polls for up to 15 s instead of asserting at
		// once.
		assertTrue(RoboHost.waitFor(() -> lv.getAdapter().getCount() > 0, 15000));
		assertTrue(asked("GET api.videohost.example /do/getjson_videos.jsp?typeId=1"));
		a.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		// Picks the third tag at position 2; the request asserted next shows it maps to typeId 3.
		tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, 2);
		assertTrue(RoboHost.waitFor(() -> asked("GET api.videohost.example /do/getjson_videos.jsp?typeId=3"), 15000));
		assertEquals("赛事视频", ((TextView) a.findViewById(R.id.videoTypeChoose)).getText().toString());
		// the shared layout's QR button calls a method only tab 1 has
		assertEquals(View.GONE, a.findViewById(R.id.qrcodeBtn).getVisibility());
	}

	/** Rows come from the favourites; edit mode removes an unchecked one; a row click plays it. */
	@Test
	public void favorRowPlaysThroughVideoPlayHandler() {
		// Two favourites are saved before the screen is built, so its list starts with two rows.
		for (String vid : new String[] {"lt7001", "lt7002"}) {
			Video v = new Video();
			v.vid = vid;
			v.title = vid;
			v.videoProvider = "LETV";
			v.videoServer = 1;
			v.pageUrl = "http://videos.example/v/" + vid + ".html";
			VideoProvider.saveFavorVideo(v);
		}
		FavorActivity a = Robolectric.buildActivity(FavorActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.videosLV);
		assertEquals(2, lv.getAdapter().getCount());
		// The first title_btn click enters edit mode. The row click there unchecks row 0, and the
		// second click leaves edit mode and drops that row, leaving one.
		a.findViewById(R.id.title_btn).performClick();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		a.findViewById(R.id.title_btn).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), play.getComponent().getClassName());
		Video v = (Video) play.getSerializableExtra("playVideo");
		// Playing from the list also records the video: the newest play record has the same page
		// URL as the video sent to the player.
		assertEquals(v.pageUrl, VideoProvider.getLastestPlayVideos().get(0).pageUrl);
		a.findViewById(R.id.visitRecordBtn).performClick();
		assertEquals(PlayRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static LetvVideo letvVideo() {
		LetvVideo lv = new LetvVideo();
		lv.setVideoUnique("lt7001");
		lv.setVideoName("LOL 新英雄登场 宣传片");
		lv.setImage("http://cdn.videostatic.example/img/lt7001.png");
		return lv;
	}

	/** A finger flung rightwards across the video seeks forward by that share of the screen width. */
	@Test
	public void playActivityFlingSeeksForward() {
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("playVideo", letvVideo())).setup().get();
		AtomicInteger commands = countCommands(a);
		assertTrue(RoboHost.waitFor(() -> DwMediaPlayer.mediaPlayer != null
				&& shadowOf(DwMediaPlayer.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 15000));
		View surface = a.findViewById(R.id.playView);
		int[] at = new int[2];
		surface.getLocationInWindow(at);
		// The touches run across the vertical middle of the surface, so they land on the video
		// view.
		float y = at[1] + surface.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Four events 10 ms apart at x = 20, 80, 140 and 200 form a single rightward fling.
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 20 + i * 60, y, 0));
		}
		// 180 px of a 320 px wide screen: 56 % of the 60 s video
		assertTrue(RoboHost.waitFor(() -> commands.get() == 0 && DwMediaPlayer.mediaPlayer.getCurrentPosition() >= 33000, 15000));
	}

	/** Leaving the screen before gpc.php answers: the answer finds no player and starts nothing. */
	@Test
	public void playActivityLeftBeforeItsUrlArrives() {
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("playVideo", letvVideo()));
		PlayActivity a = c.create().get();
		// The activity is destroyed right after create, before the URL request can answer.
		c.destroy();
		// A non-null video field shows the answer has come back. A null player then shows the
		// answer started nothing.
		assertTrue(RoboHost.waitFor(() -> ReflectionHelpers.getField(a, "video") != null, 15000));
		assertNull(DwMediaPlayer.mediaPlayer);
	}

	/** A segment the player cannot open shows the error and the retry button instead of hanging. */
	@Test
	public void playActivityReportsASegmentItCannotOpen() {
		// Opening the first segment's data source now throws, so the player's error path runs
		// instead of playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RoboHost.MEDIA + "lt7001-0.mp4"), new IOException("unreachable"));
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("playVideo", letvVideo())).setup().get();
		View retry = a.findViewById(R.id.retry);
		assertTrue(RoboHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 15000));
		// The toast carries the error codes the player reported for the failed open.
		assertTrue(ShadowToast.showedToast("发生错误，错误码：(1,-1004)"));
	}

	/** A Letv video under "playVideo": gpc.php gives its URL, DwMediaPlayer plays it to the end, and the screen closes. */
	@Test
	public void playActivityPlaysALetvVideoByItsVu() {
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("playVideo", letvVideo())).setup().get();
		AtomicInteger commands = countCommands(a);
		assertTrue(RoboHost.waitFor(() -> DwMediaPlayer.mediaPlayer != null
				&& shadowOf(DwMediaPlayer.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 15000));
		assertTrue(new ArrayList<String>(StandInServer.requests()).stream().skip(mark)
				.anyMatch(r -> r.startsWith("GET api.braroto.com /gpc.php?") && r.contains("vu=lt7001")));
		assertEquals("http://api.videohost.example:5678/m/lt7001-0.mp4",
				ReflectionHelpers.getField(shadowOf(DwMediaPlayer.mediaPlayer).getDataSource(), "dataSource"));
		assertEquals("LOL 新英雄登场 宣传片", ((TextView) a.findViewById(R.id.play_title)).getText().toString());
		// A progress tick sends "resume" to the pool; the shadow player's start() while playing
		// restarts its clock, so time moves on only once the commands have run.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(RoboHost.waitFor(() -> commands.get() == 0, 15000));
		}
		CheckBox pause = (CheckBox) a.findViewById(R.id.play_pause);
		pause.performClick();
		assertTrue(RoboHost.waitFor(() -> shadowOf(DwMediaPlayer.mediaPlayer).getState() == ShadowMediaPlayer.State.PAUSED, 15000));
		// A second click on the same box resumes playback, so the state returns to STARTED.
		pause.performClick();
		assertTrue(RoboHost.waitFor(() -> shadowOf(DwMediaPlayer.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 15000));
		// At least 5 s of the 10 s ticked must have counted as playing.
		assertTrue(DwMediaPlayer.mediaPlayer.getCurrentPosition() >= 5000);
		// Idling 61 s runs past the end of the 60 s video, and completion closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(a.isFinishing());
	}
}
