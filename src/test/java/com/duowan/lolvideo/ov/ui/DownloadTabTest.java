/*
 * Drives DownloadTab and its two pages, dling and dled, against a DownloadService built with
 * DownloadServiceTest's helpers. seed leaves each video either finished or paused part-way, and
 * then the tab is opened and rows are found by pageUrl. Commands the pages send are read with sent
 * or awaitSent and passed by hand to the same controller sc. Delete confirmations hand work to a
 * worker, so press runs only the click task, and assertListUnchangedTillRedraw checks that the
 * adapter stays in step with its ListView until the page's redraw. The last tests cover the
 * notification that reopens TabBar on tab 2, and a player using a finished local segment.
 */
package com.duowan.lolvideo.ov.ui;

import static com.duowan.lolvideo.RoboHost.video;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.cmd;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.file;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.send;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.sent;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.video;
import static com.duowan.lolvideo.ov.service.DownloadServiceTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.service.DownloadServiceTest;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoboHost.ShadowParentActivity.class)
public class DownloadTabTest {

	/**
	 * Created by the first seed or send and reused for the rest of the test; tearDown's stopAll
	 * stops its downloads.
	 */
	ServiceController<DownloadService> sc;
	DownloadTab tab;

	@Before
	public void setUp() {
		RoboHost.prepare();
		RoboHost.wifi();
	}

	@After
	public void tearDown() {
		DownloadServiceTest.stopAll();
	}

	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Downloads the video to the end, or (slow media) pauses it once some bytes are in. */
	Video seed(String vid, boolean finish) {
		// Finished seeds use normal media, while partial ones use slow/ so that the pause lands
		// with some bytes stored.
		Video v = finish ? video(vid) : video(vid, "slow/");
		sc = send(sc, cmd("dl", v));
		if (finish) {
			assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		} else {
			// Pauses only once getCurDLInfo reports progress, so the page later shows a
			// percentage.
			assertTrue(RoboHost.waitFor(() -> DownloadProvider.getCurDLInfo(v, true)[0] > 0, 20000));
			send(sc, cmd("pause", v));
		}
		return v;
	}

	void openTab() {
		tab = Robolectric.buildActivity(DownloadTab.class).setup().get();
		frames();
	}

	ListView page(String id) {
		// Pages are child activities of the tab's LocalActivityManager, and each has its own
		// videosLV.
		return (ListView) tab.getLocalActivityManager().getActivity(id).findViewById(R.id.videosLV);
	}

	static String text(ListView lv, int row, int id) {
		// row is a child index, so it equals the adapter position only while the list is scrolled
		// to the top.
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	static int row(ListView lv, Video v) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (((Video) lv.getItemAtPosition(i)).pageUrl.equals(v.pageUrl)) {
				return i;
			}
		}
		// Returns -1 when absent, which callers either test with >= 0 or pass on to a click.
		return -1;
	}

	/** Presses a dialog button and runs only its click, so what the click hands a worker runs in its own time. */
	static void press(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Drains pending tasks first, so that runOneTask after the click runs only the click's own
		// work.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** Waits, without running the main looper, for the next command a worker thread sends the service. */
	static Intent awaitSent() {
		long end = System.currentTimeMillis() + 30000;
		// Polls with Thread.yield instead of idling the looper, so the page's posted redraw stays
		// pending.
		for (Intent i; System.currentTimeMillis() < end;) {
			if ((i = sent()) != null) {
				return i;
			}
			Thread.yield();
		}
		throw new AssertionError("no command sent");
	}

	/**
	 * Waits, without running the main looper, for the redraw a page's delete worker posts last;
	 * till it runs, the list must still match what its ListView saw, or the next layout throws.
	 */
	static void assertListUnchangedTillRedraw(Activity page, ListView lv) {
		// The page's handler field is read by reflection, and the wait covers one message posted
		// to it.
		RoboHost.awaitPosted(ReflectionHelpers.getField(page, "handler"), 1);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
	}

	static long usedBytes() {
		long used = 0;
		// Sums the files directly in the save directory, the same total the used-space label must
		// describe.
		for (File f : new File(SysConfig.getDLSavePath()).listFiles()) {
			used += f.length();
		}
		return used;
	}

	@Test
	public void showsSpaceAndBothPagesAndATapResumesWithLiveProgress() {
		Video done = seed("lt7002", true);
		Video part = seed("dw1002", false);
		openTab();
		// The free-space text is checked only for its shape, since its value depends on the host.
		assertTrue(((TextView) tab.findViewById(R.id.dltab_disk_all_tv)).getText().toString().matches("可用空间\\(.+\\)"));
		assertEquals("已用空间(" + StringUtils.getSizeDesc(usedBytes()) + ")",
				((TextView) tab.findViewById(R.id.dltab_disk_used_tv)).getText().toString());

		ListView dling = page("dling");
		assertEquals(1, dling.getCount());
		assertTrue(text(dling, 0, R.id.videoTitle).endsWith(part.title));
		String before = text(dling, 0, R.id.dlProgress);
		assertTrue(before, before.endsWith("%"));
		// Tapping a paused row sends dl, and that command is handed to the service by hand.
		shadowOf(dling).performItemClick(0);
		Intent dl = sent();
		assertEquals("dl", dl.getStringExtra("method"));
		send(sc, dl);
		// Each poll idles the looper so the page redraws, and passes once the row's progress text
		// differs from before.
		assertTrue(RoboHost.waitFor(() -> {
			frames();
			return dling.getChildCount() == 1 && !before.equals(text(dling, 0, R.id.dlProgress));
		}, 10000));
		assertTrue(waitStatus(part, DownloadService.DL_FINISH));
		frames();
		// Once finished, the video leaves the downloading page and appears on the finished page
		// beside the seeded one.
		assertEquals(0, dling.getCount());

		tab.findViewById(R.id.dledRB).performClick();
		frames();
		ListView dled = page("dled");
		assertEquals(2, dled.getCount());
		assertTrue(row(dled, done) >= 0 && row(dled, part) >= 0);
	}

	@Test
	public void downloadingPageTapPausesAndEditModeDeletesOneOrAllOfItsOwn() {
		Video done = seed("lt7002", true);
		Video running = seed("dw1002", false);
		Video other = seed("dw1001", false);
		openTab();
		ListView dling = page("dling");
		assertEquals(2, dling.getCount());
		// Restarts running, so the tap that follows finds it downloading and sends pause.
		send(sc, cmd("dl", running));

		shadowOf(dling).performItemClick(row(dling, running));
		Intent pause = sent();
		assertEquals("pause", pause.getStringExtra("method"));
		send(sc, pause);
		assertEquals(DownloadService.DL_PAUSE, DownloadProvider.getDLVideoStatus(running));

		Activity page = tab.getLocalActivityManager().getActivity("dling");
		page.findViewById(R.id.editClickText).performClick();
		// In edit mode a row tap asks before deleting that one row.
		shadowOf(dling).performItemClick(row(dling, other));
		press("确定删除？", AlertDialog.BUTTON_POSITIVE);
		assertListUnchangedTillRedraw(page, dling);
		// The worker's delete command arrives only after the confirmation, and the service then
		// resets that video to DL_DEFAULT.
		send(sc, awaitSent());
		frames();
		assertEquals(1, dling.getCount());
		assertEquals(DownloadService.DL_DEFAULT, DownloadProvider.getDLVideoStatus(other));

		page.findViewById(R.id.deleteClickText).performClick();
		press("确定删除全部正在下载的视频？", AlertDialog.BUTTON_POSITIVE);
		assertListUnchangedTillRedraw(page, dling);
		send(sc, awaitSent());
		frames();
		assertEquals(0, dling.getCount());
		assertEquals(DownloadService.DL_DEFAULT, DownloadProvider.getDLVideoStatus(running));
		// Deleting all on this page removes partial files but leaves finished downloads alone.
		assertFalse(file(running, 0, true).exists());
		assertEquals(DownloadService.DL_FINISH, DownloadProvider.getDLVideoStatus(done));
		assertTrue(file(done, 0, false).exists());
	}

	@Test
	public void downloadedPageTapPlaysAndEditModeDeletesOneOrAllOfItsOwn() {
		Video one = seed("lt7002", true);
		Video two = seed("lt7001", true);
		Video part = seed("dw1003", false);
		openTab();
		tab.findViewById(R.id.dledRB).performClick();
		frames();
		ListView dled = page("dled");
		assertEquals(2, dled.getCount());
		// On the finished page a tap starts the player instead of sending a service command.
		shadowOf(dled).performItemClick(row(dled, one));
		Intent player = shadowOf(RoboHost.app()).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(one.pageUrl, ((Video) player.getSerializableExtra("playVideo")).pageUrl);

		Activity page = tab.getLocalActivityManager().getActivity("dled");
		page.findViewById(R.id.editClickText).performClick();
		shadowOf(dled).performItemClick(row(dled, one));
		press("确定删除？", AlertDialog.BUTTON_POSITIVE);
		assertListUnchangedTillRedraw(page, dled);
		send(sc, awaitSent());
		frames();
		assertEquals(1, dled.getCount());
		assertFalse(file(one, 0, false).exists());

		page.findViewById(R.id.deleteClickText).performClick();
		press("确定删除全部下载完成的视频？", AlertDialog.BUTTON_POSITIVE);
		assertListUnchangedTillRedraw(page, dled);
		send(sc, awaitSent());
		frames();
		assertEquals(0, dled.getCount());
		assertFalse(file(two, 0, false).exists());
		// Deleting all finished videos leaves the partial one's status and temp file in place.
		assertNotEquals(DownloadService.DL_DEFAULT, DownloadProvider.getDLVideoStatus(part));
		assertTrue(file(part, 0, true).exists());
	}

	@Test
	public void clearAllEmptiesBothPagesAndTheDisk() {
		seed("lt7002", true);
		seed("dw1003", false);
		openTab();
		ListView dling = page("dling");
		assertEquals(1, dling.getCount());
		tab.findViewById(R.id.title_btn).performClick();
		// The confirmation text embeds the save path followed by a separator.
		press("确定清空(" + SysConfig.getDLSavePath() + File.separator + ")全部视频文件吗(包括下载中和已经下载完成的)？", AlertDialog.BUTTON_POSITIVE);
		Intent all = awaitSent();
		assertEquals("deleteAllDL", all.getStringExtra("method"));
		send(sc, all);
		// The clear runs through the service, so the poll keeps idling the looper until the page
		// shows no rows.
		assertTrue(RoboHost.waitFor(() -> {
			frames();
			return dling.getCount() == 0;
		}, 10000));
		assertEquals(0, new File(SysConfig.getDLSavePath()).list().length);
		// Used space must now read as the description of zero bytes.
		assertEquals("已用空间(" + StringUtils.getSizeDesc(0L) + ")", ((TextView) tab.findViewById(R.id.dltab_disk_used_tv)).getText().toString());
		tab.findViewById(R.id.dledRB).performClick();
		frames();
		assertEquals(0, page("dled").getCount());
	}

	static ActivityController<TabBar> start(Intent intent) {
		return Robolectric.buildActivity(TabBar.class, intent).setup();
	}

	@Test
	public void notificationLeadsToTheDownloadTab() {
		ActivityController<TabBar> app = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(0, app.get().getTabHost().getCurrentTab());
		Video v = video("dw1003");
		send(null, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		NotificationManager nm = (NotificationManager) RoboHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The finish notification's content intent targets TabBar and selects tab 2, whether it is
		// delivered to a running TabBar or starts a new one.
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
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// A row stored as downloading with no service running is set back to paused when TabBar
		// starts.
		assertEquals(DownloadService.DL_PAUSE, DownloadProvider.getDLVideoStatus(left));

		Video v = video("lt7001");
		send(null, cmd("dl", v));
		assertTrue(waitStatus(v, DownloadService.DL_FINISH));
		PlayerHost.prepare();
		Intent play = PlayerHost.playIntent(v);
		assertEquals(NewPlayerFragmentActivity.class.getName(), play.getComponent().getClassName());
		Activity player = Robolectric.buildActivity(NewPlayerFragmentActivity.class, play).setup().get();
		// Waits for the player to reach STARTED, and its source must be a local path rather than
		// an http url.
		assertTrue(RoboHost.waitFor(() -> PlayerHost.player(player) != null
				&& PlayerHost.player(player).getState() == ShadowMediaPlayer.State.STARTED, 10000));
		assertFalse(PlayerHost.source(player).startsWith("http"));
		// The toast and the network-state label both show that the local cached copy is playing.
		assertTrue(ShadowToast.showedToast("正在播放已经下载完成的本地视频"));
		assertEquals("本地缓存", PlayerHost.text(player, R.id.play_network_state));
	}
}
