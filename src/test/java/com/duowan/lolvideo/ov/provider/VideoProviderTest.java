package com.duowan.lolvideo.ov.provider;

import static org.junit.Assert.assertEquals;

import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {

	@Test
	public void readsCategoriesVideosRankSearchAndLookupsFromTheServer() {
		RoboHost.prepare();
		List<VideoTag> tags = VideoProvider.queryAllTypes();
		assertEquals("[全部视频, 解说视频, 赛事视频, 搞笑视频, Letv SDK]", titles(tags));
		assertEquals("2", tags.get(1).getTid());

		List<Video> commentary = VideoProvider.queryVideosByTagX(tags.get(1));
		assertEquals("[dw1001, sh2001, wl4001, yk6001]", vids(commentary));
		Video v = commentary.get(0);
		assertEquals("DUOWAN", v.videoProvider);
		assertEquals(2, v.videoSegTotalNum);
		assertEquals("http://videos.example/v/dw1001.html", v.pageUrl);
		assertEquals("2013-08-20 18:30:00", v.createTime);

		List<Video> week = VideoProvider.getRank("4");
		assertEquals(10, week.size());
		assertEquals("S3 全球总决赛 半决赛 第一场", week.get(0).title);

		assertEquals("[dw1001, qq3001, yk6001]", vids(VideoProvider.searchYoukuVideos("LOL faker", 1)));
		assertEquals(2, VideoProvider.searchYoukuVideos("LOL", 2).size());

		assertEquals("td5001", ((Video) VideoProvider.queryVideoByQRCodePageUrl("http://videos.example/v/td5001.html")).vid);
		assertEquals("未找到该视频：http://videos.example/v/none.html",
				VideoProvider.queryVideoByQRCodePageUrl("http://videos.example/v/none.html"));
	}

	private static String titles(List<VideoTag> tags) {
		List<String> l = new ArrayList<String>();
		for (VideoTag t : tags) {
			l.add(t.getTitle());
		}
		return l.toString();
	}

	private static String vids(List<Video> videos) {
		List<String> l = new ArrayList<String>();
		for (Video v : videos) {
			l.add(v.vid);
		}
		return l.toString();
	}
}
