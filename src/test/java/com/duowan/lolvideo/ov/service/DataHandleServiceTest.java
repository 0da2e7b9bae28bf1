/*
 * Checks how DataHandleService trims the recent-play list. 25 records stay untouched for the first
 * 9 seconds and are cut to the newest 20 after about 10 seconds. Later trims run at hourly steps,
 * and an exit broadcast makes the service stop itself.
 */
package com.duowan.lolvideo.ov.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHandleServiceTest {

	@Test
	public void keepsTheNewest20PlayRecordsAfter10sThenHourlyAndStopsOnExit() {
		play(0, 25);
		DataHandleService service = Robolectric.buildService(DataHandleService.class).create().get();
		// 9 seconds plus the 25 ms spent in play is still short of the first trim, so all 25
		// records remain; two more seconds pass it.
		idle(Duration.ofSeconds(9));
		assertEquals(25, VideoProvider.getLastestPlayVideos().size());
		idle(Duration.ofSeconds(2));
		List<Video> kept = VideoProvider.getLastestPlayVideos();
		assertEquals(20, kept.size());
		// The newest record comes first, so p24 leads and p5 is twentieth, which means p0 to p4
		// were dropped.
		assertEquals("p24", kept.get(0).title);
		assertEquals("p5", kept.get(19).title);

		play(25, 28);
		idle(Duration.ofMinutes(59));
		// The three new plays stay on the list until the full hour has passed.
		assertEquals(23, VideoProvider.getLastestPlayVideos().size());
		idle(Duration.ofMinutes(1));
		// After p25 to p27 are added, the hourly trim keeps p27 down to p8.
		assertEquals("p8", VideoProvider.getLastestPlayVideos().get(19).title);
		assertEquals(20, VideoProvider.getLastestPlayVideos().size());

		RoboHost.app().sendBroadcast(new Intent("exit"));
		idle(Duration.ZERO);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Plays videos p<from>..p<to - 1>, one millisecond apart. */
	private static void play(int from, int to) {
		for (int i = from; i < to; i++) {
			Video v = new Video();
			v.title = "p" + i;
			v.pageUrl = "http://videos.example/v/p" + i + ".html";
			VideoProvider.saveLastestPlayVideo(v);
			idle(Duration.ofMillis(1));
		}
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
