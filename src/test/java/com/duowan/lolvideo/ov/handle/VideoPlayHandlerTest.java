/*
 * Checks which screen a play request opens, judged by the class in the intent's component. By
 * default a rank row's play button opens BT5InstallActivity. After camera720p a site video opens
 * NewPlayerFragmentActivity, and once engineFiles is applied BT5MediaPlayerActivity handles both a
 * site and a LETV video.
 */
package com.duowan.lolvideo.ov.handle;

import static com.duowan.lolvideo.PlayerHost.playIntent;
import static com.duowan.lolvideo.RoboHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.duowan.lolvideo.PlayerHost;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.bt5playengine.BT5InstallActivity;
import com.duowan.lolvideo.bt5playengine.BT5MediaPlayerActivity;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.RankActivity;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayHandlerTest {

	@Before
	public void setUp() {
		PlayerHost.prepare();
	}

	private static String screen(Intent i) {
		// An intent without a component would throw a NullPointerException here.
		return i.getComponent().getClassName();
	}

	@Test
	public void playButtonOfARankRowOpensTheEngineInstallerOnALowProfileDevice() {
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListView rows = rank.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> rows.getChildCount() > 0, 10000));
		rows.getChildAt(0).findViewById(R.id.play).performClick();
		Intent i = shadowOf(rank).getNextStartedActivity();
		assertEquals(BT5InstallActivity.class.getName(), screen(i));
		assertEquals("sh2002", ((Video) i.getSerializableExtra("playVideo")).vid);
		// The installer path records nothing in the recent-play list.
		assertTrue(VideoProvider.getLastestPlayVideos().isEmpty());
	}

	@Test
	public void siteVideosGoByProfileAndAnInstalledEngineWins() throws Exception {
		PlayerHost.camera720p();
		assertEquals(NewPlayerFragmentActivity.class.getName(), screen(playIntent(video("sh2001"))));
		// The built-in player path puts the video at the front of the recent-play list.
		assertEquals("sh2001", VideoProvider.getLastestPlayVideos().get(0).vid);

		// Once engine files are present, they outrank the profile choice for both sources.
		PlayerHost.engineFiles();
		assertEquals(BT5MediaPlayerActivity.class.getName(), screen(playIntent(video("sh2001"))));
		assertEquals(BT5MediaPlayerActivity.class.getName(), screen(playIntent(video("lt7001"))));
	}
}
