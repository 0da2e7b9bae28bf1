package com.duowan.lolvideo.videoserver.sitegrab;

import static com.duowan.lolvideo.PlayerHost.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.letvapi.LetvAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosGetTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	@Test
	public void eachSiteGrabberAndTheLetvCloudGiveTheStandInsMediaUrls() {
		assertEquals(Arrays.asList(MEDIA + "dw1002-0.mp4", MEDIA + "dw1002-1.mp4", MEDIA + "dw1002-2.mp4"),
				VideosGet.getVideoUrls("DUOWAN", "dw1002"));
		assertEquals("http://api.videohost.example:5678/?new=sh2001-1.mp4", VideosGet.getVideoUrls("SOHU", "sh2001", 1));
		assertEquals(MEDIA + "qq3001b-0.mp4", VideosGet.getVideoUrls("QQ", "qq3001b", 0));
		assertEquals(MEDIA + "wl4001-1.mp4", VideosGet.getVideoUrls("WOLE", "wl4001", 1));
		assertEquals(MEDIA + "td5001b-0.mp4", VideosGet.getVideoUrls("TUDOU", "td5001b", 0));
		assertEquals(MEDIA + "yk6001-2.mp4", VideosGet.getVideoUrls("youku", "yk6001", 2));

		List<Message> replies = new ArrayList<Message>();
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
		LetvAPI.getVideoPlayUrlByVU("lt7002", h);
		assertTrue(RoboHost.waitFor(() -> replies.size() == 1, 10000));
		assertEquals(LetvAPI.PLAYER_GETURL_SUCCESS, replies.get(0).what);
		assertEquals(MEDIA + "lt7002-0.mp4", replies.get(0).obj);
	}

	@Test
	public void aMissingSegmentOrVideoGivesNoUrl() {
		assertNull(VideosGet.getVideoUrls("SOHU", "sh2001", 2));
		assertNull(VideosGet.getVideoUrls("DUOWAN", "sh2001", 0));
		assertNull(VideosGet.getVideoUrls("LETV", "lt7001", 0));

		List<Integer> replies = new ArrayList<Integer>();
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
		LetvAPI.getVideoPlayUrlByVU("nosuchvu", h);
		assertTrue(RoboHost.waitFor(() -> replies.size() == 1, 10000));
		assertEquals(LetvAPI.PLAYER_GETURL_FAILURE, (int) replies.get(0));
	}
}
