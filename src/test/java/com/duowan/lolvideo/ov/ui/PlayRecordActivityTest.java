/*
 * Records three plays, the third repeating the first, then opens the play-record screen. The test
 * expects one row per distinct video, with the most recently played first.
 */
package com.duowan.lolvideo.ov.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

	@Test
	public void listsThePlayedVideosNewestFirst() {
		for (String title : new String[] { "p0", "p1", "p0" }) {
			Video v = new Video();
			v.title = title;
			v.pageUrl = "http://videos.example/v/" + title + ".html";
			VideoProvider.saveLastestPlayVideo(v);
			// Moving the clock 1 ms between saves keeps each save at its own time, so their order
			// can be told apart.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		PlayRecordActivity records = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.videosLV);
		// The repeated p0 counts once, so three saves give two rows.
		assertEquals(2, list.getCount());
		assertEquals("p0", ((Video) list.getItemAtPosition(0)).title);
	}
}
