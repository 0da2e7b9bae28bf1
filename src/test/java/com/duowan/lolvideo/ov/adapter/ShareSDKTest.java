/*
 * Checks that sharing a video ends in a toast naming the outcome. A rank row's share button opens
 * a chooser, and its first item leads to the success toast. Error and cancel callbacks from
 * OneKeyShareCallback produce toasts that carry the platform's display name.
 */
package com.duowan.lolvideo.ov.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.duowan.lolvideo.OneKeyShareCallback;
import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.ui.RankActivity;

import cn.sharesdk.framework.AbstractWeibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSDKTest {

	@Before
	public void setUp() {
		PlayerHost.prepare();
	}

	@Test
	public void shareFromARankRowShowsTheSuccessMessage() {
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListView rows = rank.findViewById(R.id.videosLV);
		// Rows only appear once the list's data has arrived, so the click waits up to ten seconds
		// for a first child.
		assertTrue(RoboHost.waitFor(() -> rows.getChildCount() > 0, 10000));
		rows.getChildAt(0).findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The toast is posted to the main looper, so idling it lets the toast show before the
		// latest toast text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("该视频成功分享到新浪微博", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorAndCancelFromThePlatformAreToastedToo() {
		VideoHandler.shareVideo(RoboHost.video("dw1001"), Robolectric.buildActivity(Activity.class).setup().get());
		new OneKeyShareCallback().onError(new AbstractWeibo("QZone"), 0, new RuntimeException());
		// Each callback posts its toast to the looper as well, so the looper is idled before each
		// check.
		ShadowLooper.idleMainLooper();
		assertEquals("该视频QQ空间 分享失败", ShadowToast.getTextOfLatestToast());
		new OneKeyShareCallback().onCancel(new AbstractWeibo("Douban"), 0);
		ShadowLooper.idleMainLooper();
		assertEquals("该视频豆瓣 分享取消", ShadowToast.getTextOfLatestToast());
	}
}
