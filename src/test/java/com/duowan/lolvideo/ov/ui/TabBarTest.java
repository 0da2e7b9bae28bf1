/*
 * Checks TabBar, the launcher screen hosting six tab activities, through the real TabHost. The
 * tests cover radio-button tab switching, and a back press that goes home without finishing. They
 * cover the options menu's update check, and the quit that closes other screens and services. They
 * also drive the broadcasts TabBar reacts to: network change, forced update, and the low-storage
 * prompt.
 */
package com.duowan.lolvideo.ov.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.service.DataHandleService;
import com.duowan.lolvideo.ov.service.DownloadServiceTest;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.ui.FavorListActivity;
import com.duowan.lolvideo.ui.VideoListFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class TabBarTest {

	@Test
	public void sixTabsSwitchByRadioButtonsAndBackGoesHome() {
		TabBar bar = RealTabs.start().get();
		int[] buttons = { R.id.radioBtnMain, R.id.radioBtnRank, R.id.radioBtnDL, R.id.radioBtnFavor, R.id.radioBtnMore,
				R.id.radioBtnFB };
		Class<?>[] screens = { VideoListFragmentActivity.class, RankActivity.class, DownloadTab.class,
				FavorListActivity.class, MoreActivity.class, FeedbackActivity.class };
		// Each button must select the tab of the same index and show the activity of the matching
		// screen class.
		for (int i = 0; i < 6; i++) {
			bar.findViewById(buttons[i]).performClick();
			assertEquals(i, bar.getTabHost().getCurrentTab());
			assertEquals(screens[i], bar.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// setCheck takes a radio button id and switches the tab, here back to index 1.
		bar.setCheck(R.id.radioBtnRank);
		assertEquals(1, bar.getTabHost().getCurrentTab());

		bar.onBackPressed();
		assertTrue(shadowOf((Activity) bar).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// Back sends the app home and leaves TabBar running.
		assertFalse(bar.isFinishing());
	}

	@Test
	public void menuChecksForUpdatesAndQuitClosesEveryScreenAndServiceRegisteredForExit() {
		TabBar bar = RealTabs.start().get();
		// A separate screen and a created service exist, so the quit can be shown to reach beyond
		// TabBar itself.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		DataHandleService data = Robolectric.buildService(DataHandleService.class).create().get();
		RoboMenu menu = new RoboMenu(bar);
		bar.onCreateOptionsMenu(menu);

		((RoboMenuItem) menu.getItem(1)).click();
		shadowOf(getMainLooper()).idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		((RoboMenuItem) menu.getItem(0)).click();
		// Item 0 only asks for confirmation; nothing finishes until the positive button is
		// pressed.
		assertFalse(bar.isFinishing());
		RoboHost.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(bar.isFinishing());
		assertTrue(search.isFinishing());
		// The service stops itself rather than being stopped from outside.
		assertTrue(shadowOf(data).isStoppedBySelf());
	}

	@Test
	public void networkChangeToastsAndTheBoundNetStateServiceRebroadcasts() {
		RealTabs.start();
		ConnectivityManager cm = (ConnectivityManager) RoboHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network is set as active before the connectivity broadcast is sent.
		shadowOf(cm).setActiveNetworkInfo(RoboHost.net(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		RoboHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The bound service re-broadcasts the change on its own action, which can arrive late,
		// hence the wait.
		assertTrue(RoboHost.waitFor(() -> shadowOf(RoboHost.app()).getBroadcastIntents().stream()
				.anyMatch(i -> ListenNetStateService.CONNECTIVITY_CHANGE_ACTION.equals(i.getAction())), 10000));
		// Two toasts are expected: one for mobile data in use and one naming the new network type.
		assertTrue(ShadowToast.showedToast("正在使用2G/3G手机流量"));
		assertTrue(ShadowToast.showedToast("网络状态已经改变,当前网络：MOBILE"));
	}

	@Test
	public void forceUpdateAsksThenDownloadsAndInstallsTheApk() throws Exception {
		RealTabs.start();
		// A null channel with version code 2 leads to the confirm dialog, which the test then
		// accepts.
		RoboHost.app().sendBroadcast(forceUpdate(null, 2));
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();

		// The download runs off the main thread; the install intent is started once the file is
		// written.
		assertTrue(RoboHost.waitFor(() -> shadowOf(RoboHost.app()).peekNextStartedActivity() != null, 20000));
		Intent install = shadowOf(RoboHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(SysConfig.getRootPath(), "lolvideo.apk"), apk);
		try (ZipFile zip = new ZipFile(apk)) {
			// The saved file is a zip whose classes.dex entry matches the size of the file the
			// server gave.
			assertEquals(StandInServer.media("classes.dex").length, zip.getEntry("classes.dex").getSize());
		}
	}

	@Test
	public void forceUpdateNeedsAHigherVersionUnlessItGoesThroughUmeng() {
		RealTabs.start();
		// Clears dialogs from start-up so a null latest dialog means none came from these
		// broadcasts.
		ShadowAlertDialog.reset();
		// Version code 1 is not higher than the app's own 1, so no dialog is shown.
		RoboHost.app().sendBroadcast(forceUpdate(null, 1));
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// This channel value skips the dialog and runs the ordinary update check, which shows its
		// toast.
		RoboHost.app().sendBroadcast(forceUpdate("UmengUpdate", 2));
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowStorageDialogResumesOrStopsTheDownload() {
		RealTabs.start();
		// Only enough memory together with the positive button resumes the download; every other
		// case stops it.
		assertEquals("resumeCheckMemory", checkMemory(true, DialogInterface.BUTTON_POSITIVE));
		assertEquals("stopCheckMemory", checkMemory(true, DialogInterface.BUTTON_NEGATIVE));
		assertEquals("stopCheckMemory", checkMemory(false, DialogInterface.BUTTON_POSITIVE));
		// The toast comes from the last case, where memory was short.
		assertEquals("剩余空间不够，下载停止，请清理存储空间再继续下载！", ShadowToast.getTextOfLatestToast());
	}

	private static Intent forceUpdate(String channel, int versionCode) {
		// Builds the forced-update broadcast; the channel and version code are the only values the
		// tests vary.
		return new Intent("com.duowan.lolvideo.force_update.Action").putExtra("ForceUpdateChannel", channel)
				.putExtra("AppVersionCode", versionCode).putExtra("ForceUpdateContent", "新版本")
				.putExtra("ForceUpdateUrl", "http://api.videohost.example:5678/app/lolvideo.apk")
				.putExtra("ApkName", "lolvideo.apk").putExtra("ApkVersionName", "1.1");
	}

	/** Sends the low-storage broadcast, clicks a button of the dialog and returns the method DownloadService gets. */
	private static String checkMemory(boolean enough, int button) {
		// The title lets the test match the intent sent to DownloadService with this broadcast.
		Video video = new Video();
		video.title = "英雄联盟 搞笑集锦 第12期";
		RoboHost.app().sendBroadcast(new Intent("com.duowan.lolvideo.check_memory_Action").putExtra("video", video)
				.putExtra("hasEnoughMemory", enough));
		shadowOf(getMainLooper()).idle();
		RoboHost.press(button);
		// DownloadServiceTest.sent() supplies the intent that reached DownloadService after the
		// button press.
		Intent started = DownloadServiceTest.sent();
		assertEquals(video.title, ((Video) started.getSerializableExtra("video")).title);
		return started.getStringExtra("method");
	}
}
