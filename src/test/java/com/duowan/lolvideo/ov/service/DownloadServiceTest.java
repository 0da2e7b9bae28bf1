/*
 * Drives DownloadService directly through Robolectric service controllers and checks
 * DownloadProvider status, saved segment files, notifications and messages to DlMsgHandler. send
 * creates a controller on first use and records it in services, so stopAll in tearDown can stop
 * every Download a test left running. The callback set in setUp copies each handler message into
 * pageMsgs, which lastSize and got read under its lock while download threads append to it. Other
 * test classes reuse the static helpers to build commands, read sent commands and wait for
 * statuses.
 */
package com.duowan.lolvideo.ov.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Download;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.DlMsgHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.utils.MemorySpaceCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/** What the pages get from the service through DlMsgHandler: what, pageUrl, size. */
	static final List<Object[]> pageMsgs = Collections.synchronizedList(new ArrayList<Object[]>());
	/**
	 * Static and only ever incremented, so start ids keep rising across all tests in the run.
	 */
	static int startId;
	static final List<ServiceController<DownloadService>> services = new ArrayList<ServiceController<DownloadService>>();

	@Before
	public void setUp() {
		RoboHost.prepare();
		RoboHost.wifi();
		pageMsgs.clear();
		DlMsgHandler.handler.actExit = false;
		// The lambda records what, pageUrl and size; add returns true, so the && false makes the
		// callback return false and the handler still handles the message itself.
		DlMsgHandler.handler.setCallback(msg -> pageMsgs.add(new Object[] { msg.what, msg.getData().getString("pageUrl"),
				msg.getData().getLong("size") }) && false);
	}

	@After
	public void tearDown() {
		stopAll();
		DlMsgHandler.handler.setCallback(null);
		// Restores the connected, non-3G network flags for the next test.
		ListenNetStateService.is3GConnected = false;
		ListenNetStateService.isContected = true;
	}

	/** The video whose grabber hands out its segments under /m/dir/ (slow/ is served slowly). */
	public static Video video(String vid, String dir) {
		Video v = RoboHost.video(vid);
		// Rewrites only the quoted vid inside vidsInfo, so "dw1001" with slow/ becomes
		// "slow/dw1001" and segment requests go under that directory.
		v.vidsInfo = v.vidsInfo.replace("\"" + vid + "\"", "\"" + dir + vid + "\"");
		return v;
	}

	public static Intent cmd(String method, Video v) {
		return new Intent(RoboHost.app(), DownloadService.class).putExtra("method", method).putExtra("video", v);
	}

	public static ServiceController<DownloadService> send(ServiceController<DownloadService> sc, Intent cmd) {
		if (sc == null) {
			// The first command creates the service with that intent; later commands reuse the
			// same controller and instance.
			services.add(sc = Robolectric.buildService(DownloadService.class, cmd).create());
		}
		return sc.withIntent(cmd).startCommand(0, ++startId);
	}

	/** Stops what a test left running, so that it does not write into the next test's database. */
	public static void stopAll() {
		for (ServiceController<DownloadService> sc : services) {
			sc.get().dlInfos.values().forEach(Download::stop);
		}
		services.clear();
	}

	/** The next command the app sent to DownloadService (other started services are skipped). */
	public static Intent sent() {
		// Drains started-service intents in order, so each call consumes everything it reads,
		// including skipped intents.
		for (Intent i; (i = shadowOf(RoboHost.app()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	public static boolean waitStatus(Video v, int status) {
		// Polls the stored status for up to 30 seconds and returns false if it never matches.
		return RoboHost.waitFor(() -> DownloadProvider.getDLVideoStatus(v) == status, 30000);
	}

	public static File file(Video v, int seg, boolean tmp) {
		return new File(DownloadService.getFilePath(tmp ? DownloadService.getMd5TempFileName(v, seg)
				: DownloadService.getMd5FileName(v, seg)));
	}

	static long lastSize(Video v) {
		long size = -1;
		synchronized (pageMsgs) {
			for (Object[] m : pageMsgs) {
				// Keeps the size from the last what == 0 message for this page, so -1 means no
				// progress has been seen yet.
				size = (Integer) m[0] == 0 && v.pageUrl.equals(m[1]) ? (Long) m[2] : size;
			}
		}
		return size;
	}

	static boolean got(int what) {
		synchronized (pageMsgs) {
			return pageMsgs.stream().anyMatch(m -> (Integer) m[0] == what);
		}
	}

	static String nfStatus(Video v) {
		NotificationManager nm = (NotificationManager) RoboHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with the page url as tag and id -1, and its remote view is
		// inflated to read the status text.
		Notification n = shadowOf(nm).getNotification(v.pageUrl, -1);
		return n == null ? null : ((TextView) n.contentView.apply(RoboHost.app(), new FrameLayout(RoboHost.app()))
				.findViewById(R.id.nfStatus)).getText().toString();
	}

	@Test
	public void downloadsTwoSegmentsPausesResumesAnd404ReachesItsBranch() {
		Video v = video("dw1001", "slow/");
		ServiceController<DownloadService> sc = send(null, cmd("dl", v));
		// Waiting for some bytes from the slow directory makes the pause land mid-download.
		assertTrue(RoboHost.waitFor(() -> lastSize(v) > 0, 20000));
		assertEquals(DownloadService.DL_ING, DownloadProvider.getDLVideoStatus(v));
		send(sc, cmd("pause", v));
		assertEquals(DownloadService.DL_PAUSE, DownloadProvider.getDLVideoStatus(v));
		// Resumes only after the paused Download reports isWaiting.
		assertTrue(RoboHost.waitFor(sc.get().dlInfos.get(v.pageUrl)::isWaiting, 5000));

		send(sc, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		// Both segments must match the served media byte for byte, with no temp file left.
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(StandInServer.media("dw1001-" + i + ".mp4"), readAll(file(v, i, false)));
			assertFalse(file(v, i, true).exists());
		}
		assertEquals("下载完毕", nfStatus(v));
		assertTrue(got(DlMsgHandler.TYPE_DL_FINISH));

		// Segments under gone/ drive the download into its error status, error notification text
		// and failed message.
		Video gone = video("dw1002", "gone/");
		send(sc, cmd("dl", gone));
		assertTrue(waitStatus(gone, DownloadService.DL_ERROR));
		assertEquals("下载异常，请重新下载", nfStatus(gone));
		assertTrue(got(DlMsgHandler.TYPE_DL_FAILED));
	}

	@Test
	public void finishedVideoIsNotFetchedAgainAndDeletesTakeOneOrAll() {
		Video letv = RoboHost.video("lt7002");
		Video web = RoboHost.video("dw1003");
		ServiceController<DownloadService> sc = send(null, cmd("dl", letv));
		send(sc, cmd("dl", web));
		assertTrue(waitStatus(letv, DownloadService.DL_FINISH) && waitStatus(web, DownloadService.DL_FINISH));
		assertArrayEquals(StandInServer.media("lt7002-0.mp4"), readAll(file(letv, 0, false)));

		send(sc, cmd("dl", letv));
		// Asking again for a finished video only answers with a toast.
		assertEquals("该视频已下载完毕.", ShadowToast.getTextOfLatestToast());

		send(sc, cmd("deleteDL", web));
		assertEquals(DownloadService.DL_DEFAULT, DownloadProvider.getDLVideoStatus(web));
		assertFalse(file(web, 0, false).exists());
		assertEquals(DownloadService.DL_FINISH, DownloadProvider.getDLVideoStatus(letv));
		assertTrue(file(letv, 0, false).exists());
		// The stop message travels through the handler, so it is polled rather than checked at
		// once.
		assertTrue(RoboHost.waitFor(() -> got(DlMsgHandler.TYPE_DL_STATUS_STOP), 2000));

		// deleteAllDL reads its videos from the videoList extra, not the video extra.
		send(sc, new Intent(RoboHost.app(), DownloadService.class).putExtra("method", "deleteAllDL")
				.putExtra("videoList", new ArrayList<Video>(Arrays.asList(letv))));
		assertEquals(DownloadService.DL_DEFAULT, DownloadProvider.getDLVideoStatus(letv));
		assertEquals(0, new File(SysConfig.getDLSavePath()).list().length);
		assertTrue(RoboHost.waitFor(() -> got(DlMsgHandler.TYPE_DL_STATUS_STOP_ALL), 2000));
	}

	static byte[] readAll(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void restartedServiceContinuesThePartialFileWithRange() throws Exception {
		Video v = video("dw1003", "slow/");
		ServiceController<DownloadService> sc = send(null, cmd("dl", v));
		assertTrue(RoboHost.waitFor(() -> lastSize(v) > 0, 20000));
		send(sc, cmd("pause", v));
		assertTrue(RoboHost.waitFor(sc.get().dlInfos.get(v.pageUrl)::isWaiting, 5000));
		sc.destroy();
		// mark what is already on disk: a resume must keep it and fetch only the rest
		int kept = (int) lastSize(v);
		try (RandomAccessFile raf = new RandomAccessFile(file(v, 0, true), "rw")) {
			raf.write(new byte[kept]);
		}

		send(null, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		byte[] served = StandInServer.media("dw1003-0.mp4");
		byte[] got = readAll(file(v, 0, false));
		// The first kept bytes stay zero and the rest equals the served tail, so the restart
		// fetched only the remainder.
		assertArrayEquals(new byte[kept], Arrays.copyOf(got, kept));
		assertArrayEquals(Arrays.copyOfRange(served, kept, served.length), Arrays.copyOfRange(got, kept, got.length));
	}

	/** The phone leaves Wi-Fi for mobile data, as the system tells the app. */
	static void mobileData() {
		ConnectivityManager cm = (ConnectivityManager) RoboHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is marked disconnected and mobile connected, mobile becomes active, and the
		// broadcast lets receivers react.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, RoboHost.net(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, RoboHost.net(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		RoboHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void pausesAllOnMobileData() {
		// ListenNetStateService must be running to receive the connectivity broadcast that
		// mobileData sends.
		Robolectric.setupService(ListenNetStateService.class);
		Video one = video("dw1002", "slow/");
		Video two = video("dw1001", "slow/");
		ServiceController<DownloadService> sc = send(null, cmd("dl", one));
		send(sc, cmd("dl", two));
		assertTrue(RoboHost.waitFor(() -> lastSize(one) > 0 && lastSize(two) > 0, 20000));

		mobileData();
		assertTrue(waitStatus(one, DownloadService.DL_PAUSE) && waitStatus(two, DownloadService.DL_PAUSE));
		for (Download dl : sc.get().dlInfos.values()) {
			// Each Download must also park its worker, not only show the paused status.
			assertTrue(RoboHost.waitFor(dl::isWaiting, 5000));
		}
	}

	@Test
	public void downloadThatCannotStartFailsEachTime() {
		Video v = RoboHost.video("dw1003");
		// Without vidsInfo the download cannot begin, and a repeated command must fail the same
		// way.
		v.vidsInfo = null;
		ServiceController<DownloadService> sc = send(null, cmd("dl", v));
		assertEquals(DownloadService.DL_ERROR, DownloadProvider.getDLVideoStatus(v));
		send(sc, cmd("dl", v));
		assertEquals(DownloadService.DL_ERROR, DownloadProvider.getDLVideoStatus(v));
		assertTrue(RoboHost.waitFor(() -> got(DlMsgHandler.TYPE_DL_FAILED), 2000));
	}

	/** Free space below the 10% reserve that the service keeps, though the file itself fits. */
	@Implements(MemorySpaceCheck.class)
	public static class ShadowLowStorage {
		@Implementation
		protected static boolean hasEnoughMemoryLTPercentCompareMinSize(long size, int percent) {
			// Always answering false sends every download down the low-storage path.
			return false;
		}
	}

	@Test
	@Config(shadows = ShadowLowStorage.class, instrumentedPackages = "com.duowan.lolvideo.utils")
	public void lowStorageAsksThenResumesOrStops() {
		Video go = RoboHost.video("lt7002");
		Video stop = RoboHost.video("dw1003");
		ServiceController<DownloadService> sc = send(null, cmd("dl", go));
		send(sc, cmd("dl", stop));
		// Waits until one check_memory broadcast per video has been sent.
		assertTrue(RoboHost.waitFor(() -> shadowOf(RoboHost.app()).getBroadcastIntents().stream()
				.filter(i -> "com.duowan.lolvideo.check_memory_Action".equals(i.getAction())).count() == 2, 20000));
		Intent ask = shadowOf(RoboHost.app()).getBroadcastIntents().stream()
				.filter(i -> "com.duowan.lolvideo.check_memory_Action".equals(i.getAction())).findFirst().get();
		assertTrue(ask.getBooleanExtra("hasEnoughMemory", false));
		// The second download's thread is kept so its parked state and later exit can be checked.
		Thread parked = sc.get().dlInfos.get(stop.pageUrl).getdThread();
		assertTrue(RoboHost.waitFor(() -> parked.getState() == Thread.State.WAITING, 5000));

		send(sc, cmd("resumeCheckMemory", go));
		// resumeCheckMemory lets one download finish, while stopCheckMemory leaves the other
		// paused, ends its thread, drops it from dlInfos and removes its temp file.
		send(sc, cmd("stopCheckMemory", stop));
		assertTrue(waitStatus(go, DownloadService.DL_FINISH));
		assertEquals(DownloadService.DL_PAUSE, DownloadProvider.getDLVideoStatus(stop));
		assertTrue(RoboHost.waitFor(() -> !parked.isAlive(), 5000));
		assertNull(sc.get().dlInfos.get(stop.pageUrl));
		assertFalse(file(stop, 0, true).exists());
	}
}
