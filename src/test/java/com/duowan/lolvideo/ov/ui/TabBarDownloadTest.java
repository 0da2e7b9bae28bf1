package com.duowan.lolvideo.ov.ui;

import static com.duowan.lolvideo.ov.service.DownloadServiceTest.cmd;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.send;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.video;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoPlayHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.service.DownloadServiceTest;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TabBarDownloadTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
		RoboHost.wifi();
	}

	@After
	public void tearDown() {
		DownloadServiceTest.stopAll();
	}

	static ActivityController<TabBar> start(Intent intent) {
		return Robolectric.buildActivity(TabBar.class, intent).setup();
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	@Test
	public void notificationLeadsToTheDownloadTab() {
		ActivityController<TabBar> app = start(launcher());
		assertEquals(0, app.get().getTabHost().getCurrentTab());
		Video v = video("dw1003");
		send(null, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		NotificationManager nm = (NotificationManager) RoboHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getNotification(v.pageUrl, -1).contentIntent).getSavedIntent();
		assertEquals(TabBar.class.getName(), tap.getComponent().getClassName());
		app.pause().newIntent(tap).resume();
		assertEquals(2, app.get().getTabHost().getCurrentTab());
		app.pause().stop().destroy();
		assertEquals(2, start(tap).get().getTabHost().getCurrentTab());
	}

	@Test
	public void startResetsRunningRowsAndPlayersFindAFinishedSegment() {
		Video left = video("dw1002");
		DownloadProvider.addDLVideo(left, DownloadService.DL_ING);
		ActivityController<TabBar> app = start(launcher());
		assertEquals(DownloadService.DL_PAUSE, DownloadProvider.getDLVideoStatus(left));

		Video v = video("lt7001");
		send(null, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		int letvAsked = letvPlayUrlRequests();
		while (shadowOf(RoboHost.app()).getNextStartedActivity() != null) {
			// only the player's start counts
		}
		new VideoPlayHandler(app.get()).play(v);
		Intent play = shadowOf(RoboHost.app()).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), play.getComponent().getClassName());
		Robolectric.buildActivity(NewPlayerFragmentActivity.class, play).setup();
		assertTrue(RoboHost.waitFor(() -> ShadowToast.showedToast("正在播放已经下载完成的本地视频"), 10000));
		assertEquals(letvAsked, letvPlayUrlRequests());
	}

	static int letvPlayUrlRequests() {
		return (int) StandInServer.requests().stream().filter(r -> r.contains("/gpc.php")).count();
	}
}
