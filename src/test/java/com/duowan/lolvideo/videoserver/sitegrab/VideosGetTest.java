/*
 * Robolectric tests of VideosGet.getVideoUrls, which takes a site name, a video id and a
 * zero-based segment index, and of LetvAPI's failure reply through a Handler. RoboHost.prepare
 * runs before every test. They check which site, video and segment combinations give the URL MEDIA
 * + id + "-" + index + ".mp4" and which give null.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import static com.duowan.lolvideo.RoboHost.MEDIA;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosGetTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	/** Duowan, Sohu and the Letv cloud give the URLs that the download and player tests fetch. */
	@Test
	public void qqWoleTudouAndYoukuGrabbersGiveTheStandInsMediaUrls() {
		// A URL is MEDIA, then the id, then "-" and the segment index, then ".mp4". For example,
		// youku, yk6001 and index 2 give MEDIA + "yk6001-2.mp4". Site names are passed in mixed
		// case ("youku" against "QQ").
		assertEquals(MEDIA + "qq3001b-0.mp4", VideosGet.getVideoUrls("QQ", "qq3001b", 0));
		assertEquals(MEDIA + "wl4001-1.mp4", VideosGet.getVideoUrls("WOLE", "wl4001", 1));
		assertEquals(MEDIA + "td5001b-0.mp4", VideosGet.getVideoUrls("TUDOU", "td5001b", 0));
		assertEquals(MEDIA + "yk6001-2.mp4", VideosGet.getVideoUrls("youku", "yk6001", 2));
	}

	@Test
	public void aMissingSegmentOrVideoGivesNoUrl() {
		// sh2001 has segments 0 and 1, so index 2 gives null.
		assertNull(VideosGet.getVideoUrls("SOHU", "sh2001", 2));
		// DUOWAN and LETV give null even for ids that play elsewhere: the Letv video's address
		// comes from LetvAPI instead.
		assertNull(VideosGet.getVideoUrls("DUOWAN", "sh2001", 0));
		assertNull(VideosGet.getVideoUrls("LETV", "lt7001", 0));

		List<Integer> replies = new ArrayList<Integer>();
		// The Handler is created on the test's thread, so replies arrive through that looper.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
		LetvAPI.getVideoPlayUrlByVU("nosuchvu", h);
		// Polls until exactly one reply arrived, giving up after 10000; the single message must be
		// the failure code.
		assertTrue(RoboHost.waitFor(() -> replies.size() == 1, 10000));
		assertEquals(LetvAPI.PLAYER_GETURL_FAILURE, (int) replies.get(0));
	}
}
