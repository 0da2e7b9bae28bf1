/*
 * Drives BT5InstallActivity through the engine install, opened with the play intent for video
 * sh2001. A click on the install button downloads the library archive from StandInServer on a
 * background thread and unzips it. On success the activity finishes and starts
 * BT5MediaPlayerActivity with the same video. PlayerHost.prepare in setUp clears the manager
 * singleton, so each test gets a fresh BT5PlayerEngineManager whose download URL it may change.
 */
package com.duowan.lolvideo.bt5playengine;

import static com.duowan.lolvideo.PlayerHost.playIntent;
import static com.duowan.lolvideo.PlayerHost.text;
import static com.duowan.lolvideo.RoboHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BT5InstallActivityTest {

	@Before
	public void setUp() {
		PlayerHost.prepare();
	}

	private static Activity installer() {
		// setup runs create, start and resume, so the install button is on screen before a test
		// clicks it.
		return Robolectric.buildActivity(BT5InstallActivity.class, playIntent(video("sh2001"))).setup().get();
	}

	@Test
	public void downloadsAndUnzipsTheEngineThenOpensTheEnginePlayer() {
		installs(installer());
	}

	/** A stop whose interrupt lands while the download saves its progress still ends the download. */
	@Test
	public void leavingWhileTheProgressIsSavedStopsTheDownloadAndALaterInstallCompletes() {
		ActivityController<BT5InstallActivity> c = Robolectric.buildActivity(BT5InstallActivity.class,
				playIntent(video("sh2001"))).setup();
		BT5PlayerEngineManager engine = BT5PlayerEngineManager.getInstance(c.get());
		// Points the download at a media file under the slow path, so the transfer is still
		// running while the test acts.
		engine.setDownloadLibUrl(RoboHost.MEDIA + "slow/sh2001-0.mp4");
		c.get().findViewById(R.id.installlib).performClick();
		PlayerHost.waitText(c.get(), R.id.dlStatus, "下载中..");
		Thread download = engine.getT5Download().getDLThread();
		// mLock is the object the SharedPreferences implementation locks while writing; holding it
		// blocks the download thread as it saves its progress to filedownlog.
		Object saving = ReflectionHelpers.getField(c.get().getSharedPreferences("filedownlog", Context.MODE_PRIVATE), "mLock");
		// The screen is destroyed only once the download thread is blocked on the lock, so the
		// stop's interrupt arrives during the save; the lock is freed after destroy returns.
		synchronized (saving) {
			assertTrue(RoboHost.waitFor(() -> blockedOn(download, saving), 10000));
			c.pause().stop().destroy();
		}
		// With the lock released, the thread must end by itself rather than carry on downloading.
		assertTrue(RoboHost.waitFor(() -> !download.isAlive(), 10000));

		// Restores the update address so the next install on a new screen completes.
		engine.setDownloadLibUrl("http://cybertran.baidu.com/mediasdk/video?method=sdkupdate");
		installs(installer());
	}

	/** An install run before any download helper is set (the manager takes a fresh lock then) still installs. */
	@Test
	public void installsWithoutADownloadHelper() {
		BT5PlayerEngineManager engine = BT5PlayerEngineManager.getInstance(RoboHost.app());
		// engineInstalled is checked straight after this call with no wait, so with a null helper
		// the install must be done when installAsync returns.
		engine.installAsync(null);
		assertTrue(engine.engineInstalled());
	}

	/**
	 * Reads the thread's state through the JVM thread MXBean. True only when it is BLOCKED on a
	 * monitor whose identity hash equals the lock's; false once the thread has ended and its info
	 * is null.
	 */
	private static boolean blockedOn(Thread t, Object lock) {
		ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
		return info != null && info.getThreadState() == Thread.State.BLOCKED && info.getLockInfo() != null
				&& info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
	}

	private static void installs(Activity a) {
		a.findViewById(R.id.installlib).performClick();
		// The activity finishes after the unzip succeeds, and by then the player intent has been
		// recorded.
		assertTrue(RoboHost.waitFor(a::isFinishing, 20000));
		Intent player = shadowOf(a).getNextStartedActivity();
		assertEquals(BT5MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("sh2001", ((Video) player.getSerializableExtra("playVideo")).vid);
		assertTrue(BT5PlayerEngineManager.getInstance(a).engineInstalled());
		assertTrue(StandInServer.requests().contains("GET cybertran.baidu.com /mediasdk/video?method=sdkupdate"));
		// The unzipped player library must be as long as the libcyberplayer.so bytes StandInServer
		// holds, so the file was written whole.
		assertEquals(StandInServer.media("libcyberplayer.so").length,
				new File(BT5PlayerEngineConstant.getPlayerLibLocalFullPath(a)).length());
		assertEquals("安装完成", text(a, R.id.dlStatus));
	}

	@Test
	public void aFailedDownloadShowsItsErrorAndTheButtonAgain() {
		Activity a = installer();
		// An unknown method on the update address answers 404, which the failure text shows; the
		// button is enabled again.
		BT5PlayerEngineManager.getInstance(a).setDownloadLibUrl("http://cybertran.baidu.com/mediasdk/video?method=gone");
		a.findViewById(R.id.installlib).performClick();
		assertTrue(RoboHost.waitFor(() -> a.findViewById(R.id.installlib).isEnabled(), 20000));
		assertEquals("下载失败(404)，请重试", text(a, R.id.dlStatus));
		assertFalse(BT5PlayerEngineManager.getInstance(a).engineInstalled());

		// This file downloads fine but is not an archive the installer can unzip, so the second
		// attempt fails at the unzip step instead.
		BT5PlayerEngineManager.getInstance(a).setDownloadLibUrl(RoboHost.MEDIA + "sh2001-0.mp4");
		a.findViewById(R.id.installlib).performClick();
		assertTrue(RoboHost.waitFor(() -> a.findViewById(R.id.installlib).isEnabled(), 20000));
		assertEquals("解压失败，请重试", text(a, R.id.dlStatus));
		assertFalse(BT5PlayerEngineManager.getInstance(a).engineInstalled());
	}
}
