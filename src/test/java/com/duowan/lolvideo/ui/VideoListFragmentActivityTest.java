package com.duowan.lolvideo.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.ui.RealTabs;
import com.duowan.lolvideo.ov.ui.SearchActivity;
import com.duowan.lolvideo.qrcodescanner.QRCodeVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class VideoListFragmentActivityTest {

	@Test
	public void loadsCategoriesAndVideosWithThumbnailsAndReloadsFromChooserRefreshAndRetry() {
		int from = StandInServer.requests().size();
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView list = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 12, 20000));
		assertEquals(1, requests(from, "/do/getjson_videotags.jsp"));
		assertTrue(RoboHost.waitFor(() -> list.getChildCount() > 0 && shadowOf(((BitmapDrawable) ((ImageView) list
				.getChildAt(0).findViewById(R.id.videoImg)).getDrawable()).getBitmap()).getCreatedFromPath() != null, 20000));

		tab.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		tags.performItemClick(null, 1, 1);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 4, 20000));
		assertEquals("解说视频", ((TextView) tab.findViewById(R.id.videoTypeChoose)).getText().toString());
		assertEquals(1, requests(from, "/do/getjson_videos.jsp?typeId=2"));

		tab.findViewById(R.id.refreshBtn).performClick();
		assertTrue(RoboHost.waitFor(() -> requests(from, "/do/getjson_videos.jsp?typeId=2") == 2, 20000));
		tab.findViewById(R.id.loadingTryRefresh).performClick();
		assertTrue(RoboHost.waitFor(() -> requests(from, "/do/getjson_videos.jsp?typeId=2") == 3, 20000));
	}

	@Test
	public void searchAndQrButtonsOpenTheirScreensAndTheGuideShowsOnce() {
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		tab.findViewById(R.id.searchBtn).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
		tab.findViewById(R.id.qrcodeBtn).performClick();
		assertEquals(QRCodeVideoActivity.class.getName(), next().getComponent().getClassName());

		TextView guide = (TextView) tab.findViewById(R.id.videos_layout).findViewById(R.id.guide_text);
		assertEquals(tab.getString(R.string.scanQRcodeTips), guide.getText().toString());
		((android.view.View) guide.getParent()).performClick();
		assertNull(tab.findViewById(R.id.guide_text));
		assertNull(Robolectric.buildActivity(VideoListFragmentActivity.class).setup().get().findViewById(R.id.guide_text));
	}

	@Test
	public void rowActionsFavourPlayDownloadAndShareTheRowsVideo() {
		VideoListFragmentActivity tab = RealTabs.tab(RealTabs.start().get(), 1);
		ListView list = (ListView) tab.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 12 && list.getChildCount() > 0, 20000));
		Video first = (Video) list.getItemAtPosition(0);

		list.getChildAt(0).findViewById(R.id.favor).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(VideoProvider.checkFavorVideo(first));
		list.getChildAt(0).findViewById(R.id.favor).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

		list.getChildAt(0).findViewById(R.id.play).performClick();
		assertEquals(first.pageUrl, ((Video) next().getSerializableExtra("playVideo")).pageUrl);

		list.getChildAt(0).findViewById(R.id.download).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent dl = nextService(i -> i.getComponent().getClassName().equals(DownloadService.class.getName()));
		assertEquals("dl", dl.getStringExtra("method"));
		assertEquals(first.pageUrl, ((Video) dl.getSerializableExtra("video")).pageUrl);

		list.getChildAt(0).findViewById(R.id.share).performClick();
		assertEquals(13, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	private static Intent next() {
		return shadowOf(RoboHost.app()).getNextStartedActivity();
	}

	private static Intent nextService(Predicate<Intent> wanted) {
		Intent i;
		do {
			i = shadowOf(RoboHost.app()).getNextStartedService();
			assertNotNull(i);
		} while (!wanted.test(i));
		return i;
	}

	/** How many requests for pathAndQuery the server has seen since it had seen from requests. */
	private static int requests(int from, String pathAndQuery) {
		List<String> all = StandInServer.requests();
		return (int) all.subList(from, all.size()).stream().filter(r -> r.endsWith(pathAndQuery)).count();
	}
}
