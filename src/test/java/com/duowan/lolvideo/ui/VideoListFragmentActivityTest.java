package com.duowan.lolvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.commlib.utils.UpdateManager;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.RealTabs;
import com.duowan.lolvideo.ov.ui.SearchActivity;
import com.duowan.lolvideo.qrcodescanner.QRCodeVideoActivity;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class VideoListFragmentActivityTest {

	// The toast shown when the update check is limited to Wi-Fi and there is no Wi-Fi.
	private static final String NO_WIFI = "没有wifi连接， 只在wifi下更新";

	@Test
	public void loadsCategoriesAndVideosWithThumbnailsAndReloadsFromChooserRefreshAndRetry() {
		// Server request count before this test, used by every requests() call below.
		int from = StandInServer.requests().size();
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView list = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 12, 20000));
		// A thumbnail counts as loaded once the first row's image bitmap records the path it was
		// created from.
		assertTrue(RoboHost.waitFor(() -> list.getChildCount() > 0 && shadowOf(((BitmapDrawable) ((ImageView) list
				.getChildAt(0).findViewById(R.id.videoImg)).getDrawable()).getBitmap()).getCreatedFromPath() != null, 20000));

		tab.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		// The second tag is the category that sends typeId=2 and has four videos.
		tags.performItemClick(null, 1, 1);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 4, 20000));
		assertEquals("解说视频", ((TextView) tab.findViewById(R.id.videoTypeChoose)).getText().toString());
		assertEquals(1, requests(from, "/do/getjson_videos.jsp?typeId=2"));
		Video v = (Video) list.getItemAtPosition(0);
		assertEquals("dw1001", v.vid);
		assertEquals("DUOWAN", v.videoProvider);
		assertEquals(2, v.videoSegTotalNum);
		assertEquals("http://videos.example/v/dw1001.html", v.pageUrl);
		// The fields parsed from the server's answer for dw1001.
		assertEquals("2013-08-20 18:30:00", v.createTime);

		tab.findViewById(R.id.refreshBtn).performClick();
		// The refresh button and the loadingTryRefresh retry each send one more request for the
		// same category, bringing the count to 2 and then 3.
		assertTrue(RoboHost.waitFor(() -> requests(from, "/do/getjson_videos.jsp?typeId=2") == 2, 20000));
		tab.findViewById(R.id.loadingTryRefresh).performClick();
		assertTrue(RoboHost.waitFor(() -> requests(from, "/do/getjson_videos.jsp?typeId=2") == 3, 20000));
	}

	/** One category request at the first start; until the list hears of reloaded videos, its adapter still gives the rows it shows. */
	@Test
	public void firstStartAsksForCategoriesOnceAndAReloadChangesTheRowsOnlyWithTheRedraw() throws Exception {
		int from = StandInServer.requests().size();
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView list = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 12, 20000));
		assertEquals(1, requests(from, "/do/getjson_videotags.jsp"));
		Object shown = list.getItemAtPosition(0);

		tab.findViewById(R.id.refreshBtn).performClick();
		Handler ui = ReflectionHelpers.getField(tab, "uiHandler");
		long end = System.currentTimeMillis() + 20000;
		// Polls with real sleeps for up to 20000 ms, because the answer is posted from another
		// thread. Reaching the limit fails the assertion.
		while (!ui.hasMessages(0)) { // the answer is posted; the main looper has not run it
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertSame(shown, list.getItemAtPosition(0));
		assertTrue(RoboHost.waitFor(() -> list.getItemAtPosition(0) != shown, 20000));
	}

	/** The "Letv SDK" category lists the Letv cloud's videos and plays one. */
	@Test
	public void letvCategoryListsCloudVideosAndPlaysOne() {
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView videos = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> videos.getAdapter().getCount() > 0, 20000));

		tab.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		// The Letv SDK category is the last entry in the chooser.
		int last = tags.getAdapter().getCount() - 1;
		tags.performItemClick(null, last, last);
		assertEquals("Letv SDK", ((TextView) tab.findViewById(R.id.videoTypeChoose)).getText().toString());
		assertTrue(RoboHost.waitFor(() -> "LETV".equals(((Video) videos.getAdapter().getItem(0)).videoProvider), 20000));
		int pos = -1;
		for (int i = 0; i < videos.getAdapter().getCount(); i++) {
			Video v = (Video) videos.getAdapter().getItem(i);
			assertEquals("LETV", v.videoProvider);
			// Remembers the position of lt7001 while checking that every row is a Letv video. If
			// several rows match, the last one wins.
			pos = "lt7001".equals(v.videoUnique) ? i : pos;
		}
		Video lt7001 = (Video) videos.getAdapter().getItem(pos);
		assertEquals("LOL 新英雄登场 宣传片", lt7001.title);
		assertEquals("[{vid:\"lt7001\",seg_num:1}]", lt7001.vidsInfo);

		// The play button of a freshly built row view starts the player from the application. The
		// intent carries the video under "playVideo" and the source under "videoComeFrom".
		videos.getAdapter().getView(pos, null, videos).findViewById(R.id.play).performClick();
		Intent play = shadowOf(RoboHost.app()).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("lt7001", ((Video) play.getSerializableExtra("playVideo")).videoUnique);
		assertEquals("LETVSERVER", play.getStringExtra("videoComeFrom"));
	}

	@Test
	public void searchAndQrButtonsOpenTheirScreensAndTheGuideShowsOnce() {
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		tab.findViewById(R.id.searchBtn).performClick();
		assertEquals(SearchActivity.class.getName(), RoboHost.started());
		tab.findViewById(R.id.qrcodeBtn).performClick();
		assertEquals(QRCodeVideoActivity.class.getName(), RoboHost.started());

		TextView guide = (TextView) tab.findViewById(R.id.videos_layout).findViewById(R.id.guide_text);
		assertEquals(tab.getString(R.string.scanQRcodeTips), guide.getText().toString());
		((android.view.View) guide.getParent()).performClick();
		assertNull(tab.findViewById(R.id.guide_text));
		assertNull(Robolectric.buildActivity(VideoListFragmentActivity.class).setup().get().findViewById(R.id.guide_text));
	}

	/** The rows' play, download and share buttons are VideoHandler's, tested on the rank tab's rows. */
	@Test
	public void rowFavourButtonSavesTheRowsVideoOnce() {
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView list = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 12 && list.getChildCount() > 0, 20000));
		Video first = (Video) list.getItemAtPosition(0);

		list.getChildAt(0).findViewById(R.id.favor).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The first click saves the row's video. The second click finds it already saved and only
		// shows a toast.
		assertTrue(VideoProvider.checkFavorVideo(first));
		list.getChildAt(0).findViewById(R.id.favor).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	/** Tab 1 lifts the update check's Wi-Fi-only default; a check that keeps it still answers "no Wi-Fi". */
	@Test
	public void aColdStartOnMobileDataChecksForUpdatesWithoutTheWifiToast() {
		// a new process: the first start checks, with the update SDK's default
		ReflectionHelpers.setStaticField(VideoListFragmentActivity.class, "isFirstStart", true);
		// Restores the update SDK's Wi-Fi-only default, which an earlier test may have lifted.
		ReflectionHelpers.setStaticField(UmengUpdateAgent.class, "updateOnlyWifi", true);
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ShadowLooper.idleMainLooper();
		// The first start's check must not show the Wi-Fi toast.
		assertFalse(ShadowToast.showedToast(NO_WIFI));

		// A direct check with these arguments still shows the Wi-Fi toast.
		UpdateManager.getUpdateManager().checkAppUpdateFromUM(tab, true, false, true);
		ShadowLooper.idleMainLooper();
		assertEquals(NO_WIFI, ShadowToast.getTextOfLatestToast());
	}

	/** How many requests for pathAndQuery the server has seen since it had seen from requests. */
	private static int requests(int from, String pathAndQuery) {
		// Matches on the end of each recorded request, so the method and host prefix are ignored.
		return (int) RoboHost.requestsSince(from).stream().filter(r -> r.endsWith(pathAndQuery)).count();
	}
}
