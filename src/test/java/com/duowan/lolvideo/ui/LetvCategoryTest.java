package com.duowan.lolvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: tab 1's "Letv SDK" category lists the Letv cloud's videos and plays one. */
@RunWith(RobolectricTestRunner.class)
public class LetvCategoryTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	@Test
	public void letvCategoryListsCloudVideosAndPlaysOne() {
		TabBar tabBar = Robolectric.buildActivity(TabBar.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		TabHost host = tabBar.getTabHost();
		Intent tab1 = shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent();
		VideoListFragmentActivity screen = Robolectric.buildActivity(VideoListFragmentActivity.class, tab1).setup().get();
		ListView videos = (ListView) screen.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> videos.getAdapter().getCount() > 0, 20000));

		screen.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		int last = tags.getAdapter().getCount() - 1;
		tags.performItemClick(null, last, last);
		assertEquals("Letv SDK", ((TextView) screen.findViewById(R.id.videoTypeChoose)).getText().toString());
		assertTrue(RoboHost.waitFor(() -> "LETV".equals(((Video) videos.getAdapter().getItem(0)).videoProvider), 20000));
		int pos = -1;
		for (int i = 0; i < videos.getAdapter().getCount(); i++) {
			Video v = (Video) videos.getAdapter().getItem(i);
			assertEquals("LETV", v.videoProvider);
			pos = "lt7001".equals(v.videoUnique) ? i : pos;
		}
		Video lt7001 = (Video) videos.getAdapter().getItem(pos);
		assertEquals("LOL 新英雄登场 宣传片", lt7001.title);
		assertEquals("[{vid:\"lt7001\",seg_num:1}]", lt7001.vidsInfo);

		videos.getAdapter().getView(pos, null, videos).findViewById(R.id.play).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("lt7001", ((Video) play.getSerializableExtra("playVideo")).videoUnique);
		assertEquals("LETVSERVER", play.getStringExtra("videoComeFrom"));
	}
}
