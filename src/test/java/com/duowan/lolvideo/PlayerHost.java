package com.duowan.lolvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.duowan.lolvideo.bt5playengine.BT5PlayerEngineConstant;
import com.duowan.lolvideo.bt5playengine.BT5PlayerEngineManager;
import com.duowan.lolvideo.bt5playengine.MediaProfiles;
import com.duowan.lolvideo.ov.adapter.ShareSDK;
import com.duowan.lolvideo.ov.domain.DlFile;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoPlayHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ErrorReportUtil;
import com.duowan.lolvideo.service.ListenNetStateService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Host support for the player tests (beside RoboHost): Wi-Fi, the player singletons reset, a
 * 720p camera, the engine's files, play intents as the app makes them, the MediaPlayer a player
 * screen plays with, and its errors.
 */
public final class PlayerHost {

	/** The two segments of SOHU video sh2001 as the Sohu grabber gives them. */
	public static final String SEG0 = "http://api.videohost.example:5678/?new=sh2001-0.mp4";
	/**
	 * The second of the two segments, played after SEG0 ends or when the picker's second row is
	 * chosen.
	 */
	public static final String SEG1 = "http://api.videohost.example:5678/?new=sh2001-1.mp4";
	/**
	 * The screen title shows this after a "(n/2) " segment prefix.
	 */
	public static final String SH2001 = "新手教学：ADC 补刀技巧";

	private PlayerHost() {
	}

	/**
	 * Robolectric keeps static fields between tests in one sandbox. Clearing these singletons
	 * makes each test build them again against its own application.
	 */
	public static void prepare() {
		RoboHost.prepare();
		RoboHost.wifi();
		ReflectionHelpers.setStaticField(BT5PlayerEngineManager.class, "mBCyberPlayerEngineManager", null);
		ReflectionHelpers.setStaticField(MediaProfiles.class, "mMediaProfiles", null);
		ReflectionHelpers.setStaticField(ErrorReportUtil.class, "tm", null);
		ShareSDK.handler = null;
		// These flags match the Wi-Fi network that RoboHost.wifi() sets just above.
		ListenNetStateService.isContected = true;
		ListenNetStateService.isWifiConnected = true;
		ListenNetStateService.is3GConnected = false;
	}

	/** A back camera with a 720p profile: the device's best video profile is then 720p. */
	public static void camera720p() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 here matches the profile's camera id 0 below.
		ShadowCamera.addCameraInfo(0, back);
		// Arguments in CamcorderProfile order: 30 s duration, 720p quality, file format 2, video
		// codec 2, 3,000,000 bps, 30 fps, 1280x720, audio codec 3, 96,000 bps, 44,100 Hz, 2
		// channels.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30,
				CamcorderProfile.QUALITY_720P, 2, 2, 3000000, 30, 1280, 720, 3, 96000, 44100, 2));
	}

	/** The engine's two libraries where the installer unzips them. */
	public static void engineFiles() throws IOException {
		Context c = RoboHost.app();
		// Make the directory first, because createNewFile cannot create missing parents.
		new File(BT5PlayerEngineConstant.getNativeLibsDirectory(c)).mkdirs();
		// The files stay empty, since only their presence is set up here.
		new File(BT5PlayerEngineConstant.getPlayerCoreLibLocalFullPath(c)).createNewFile();
		new File(BT5PlayerEngineConstant.getPlayerLibLocalFullPath(c)).createNewFile();
	}

	/** A finished download of the video's first segment. */
	public static File downloaded(Video v) throws Exception {
		DlFile f = new DlFile();
		// Segment index 0 is the video's first segment.
		f.fileName = DownloadService.getMd5FileName(v, 0);
		f.tempFileName = DownloadService.getMd5TempFileName(v, 0);
		// Equal size and length of 4 match the four bytes written below.
		f.size = f.length = 4;
		DownloadProvider.addVideoFile(v, f, true);
		File file = new File(DownloadService.getFilePath(f.fileName));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[4]);
		}
		return file;
	}

	/** The intent VideoPlayHandler.play sends from a screen. */
	public static Intent playIntent(Video v) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The body is empty because each call removes one start from the queue. This drains the
		// host screen's own starts.
		while (shadowOf(from).getNextStartedActivity() != null) {
			// only the player's start counts
		}
		new VideoPlayHandler(from).play(v);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The MediaPlayer the screen plays with: the engine view's, else the fragment player's. */
	public static MediaPlayer mediaPlayer(Activity a) {
		// Only the engine screen has video_view, so null means this is the fragment screen.
		View engine = a.findViewById(R.id.video_view);
		if (engine != null) {
			return ReflectionHelpers.getField(engine, "mPlayer");
		}
		Object my = ReflectionHelpers.getField(((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentById(R.id.center_layout), "mMediaPlayer");
		// The fragment's player holder can still be null. The result is then null, and player()
		// and source() pass that on.
		return my == null ? null : (MediaPlayer) ReflectionHelpers.getField(my, "mMediaPlayer");
	}

	public static ShadowMediaPlayer player(Activity a) {
		MediaPlayer mp = mediaPlayer(a);
		return mp == null ? null : shadowOf(mp);
	}

	/** The source the screen's player plays, "" if none. */
	public static String source(Activity a) {
		return source(player(a));
	}

	public static String source(ShadowMediaPlayer p) {
		// Returns "" for both a missing player and a player with no data source yet, so callers
		// can compare strings without null checks.
		return p == null || p.getDataSource() == null ? "" : (String) ReflectionHelpers.getField(p.getDataSource(), "dataSource");
	}

	public static boolean playing(Activity a, String source) {
		// A matching source alone is not enough. The player must also be STARTED, so a loaded but
		// preparing or paused player does not count.
		return source(a).equals(source) && player(a).getState() == ShadowMediaPlayer.State.STARTED;
	}

	/** The screen's player is at ms, give or take the looper's last second. */
	public static void assertAt(Activity a, int ms) {
		// Accepts [ms, ms + 1000). For example, ms 30000 allows 30000 to 30999.
		int at = mediaPlayer(a).getCurrentPosition();
		// The message shows the actual position when the check fails.
		assertTrue(at + " is not " + ms, at >= ms && at < ms + 1000);
	}

	/**
	 * Two play errors of sh2001's first segment (the player must never prepare): the first reloads
	 * once, the second shows the tip; each is reported.
	 */
	public static void failTwice(Activity a) {
		// Both errors are MediaPlayer what 1 (MEDIA_ERROR_UNKNOWN) with extra -1004
		// (MEDIA_ERROR_IO).
		assertTrue(RoboHost.waitFor(() -> source(a).equals(SEG0), 10000));
		// Reports are counted from here, so earlier ones in this run are skipped.
		int before = StandInServer.errorReports().size();
		player(a).invokeErrorListener(1, -1004);
		// Runs the toast and the reload that the error listener posts.
		ShadowLooper.idleMainLooper();
		assertEquals("播放出错，自动重新加载一次", ShadowToast.getTextOfLatestToast());
		// The reload must have made a fresh player for SEG0 that sits in PREPARING before the
		// second error is raised.
		assertTrue(RoboHost.waitFor(() -> source(a).equals(SEG0) && player(a).getState() == ShadowMediaPlayer.State.PREPARING, 10000));
		player(a).invokeErrorListener(1, -1004);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a, R.id.player_error_rl));
		assertEquals("播放视频出错, 点击刷新播放!", text(a, R.id.player_error_tip));
		List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		// Reports reach the server asynchronously, so the filtered list is rebuilt on each poll
		// until exactly two match.
		assertTrue(RoboHost.waitFor(() -> {
			reports.clear();
			// Copies the live list so the subList below is taken from a fixed snapshot.
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(StandInServer.errorReports());
			for (Map<String, String> r : all.subList(before, all.size())) {
				if ("sh2001".equals(r.get("vid")) && "SOHU".equals(r.get("vprovider")) && "-1004".equals(r.get("err_extra"))) {
					reports.add(r);
				}
			}
			return reports.size() == 2;
		}, 10000));
		// Reports must arrive in order, with the happen count going 1 then 2.
		assertEquals("1", reports.get(0).get("err_happen_count"));
		assertEquals("2", reports.get(1).get("err_happen_count"));
	}

	/** sh2001 plays its last segment to the end; the centre button then replays it from segment 1. */
	public static void replayFromTheEnd(Activity a) {
		// Advance 2 s so a progress tick of this segment runs before the end.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// the end counts only after a progress tick of this segment
		assertTrue(RoboHost.waitFor(() -> !text(a, R.id.playtime_tv).equals("00:00"), 10000));
		// 60 s covers the 60000 ms duration that the media info provider gives every source.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(RoboHost.waitFor(() -> shown(a, R.id.center_play_btn), 10000));
		a.findViewById(R.id.center_play_btn).performClick();
		// A replay starts again from the first segment, not the last one.
		waitPlaying(a, SEG0);
		assertEquals("(1/2) " + SH2001, text(a, R.id.play_title));
	}

	public static void waitPlaying(Activity a, String source) {
		assertTrue(source + " != " + source(a), RoboHost.waitFor(() -> playing(a, source), 10000));
	}

	public static void waitText(Activity a, int id, String text) {
		assertTrue(text + " != " + text(a, id), RoboHost.waitFor(() -> text(a, id).equals(text), 10000));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
