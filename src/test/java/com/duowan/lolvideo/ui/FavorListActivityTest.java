/*
 * Tests the favourites tab inside the real TabBar. It saves three favourites, opens tab 4 and
 * checks that they are listed newest first. Edit mode then drops the row that was unchecked, both
 * from storage and from the list. The play-record button starts PlayRecordActivity and moves the
 * TabBar to tab 3.
 */
package com.duowan.lolvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.PlayRecordActivity;
import com.duowan.lolvideo.ov.ui.RealTabs;
import com.duowan.lolvideo.ov.ui.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class FavorListActivityTest {

	@Test
	public void listsFavouritesNewestFirstEditRemovesUncheckedRowsAndOpensPlayRecords() {
		for (int i = 0; i < 3; i++) {
			Video v = new Video();
			v.title = "f" + i;
			v.pageUrl = "http://videos.example/v/f" + i + ".html";
			VideoProvider.saveFavorVideo(v);
			// Advancing the main looper's clock 1 ms after each save gives the three favourites
			// different times, so newest first means f2, f1, f0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		TabBar bar = RealTabs.start().get();
		bar.findViewById(R.id.radioBtnFavor).performClick();
		// Index 4 is the tab that the radioBtnFavor click selects.
		FavorListActivity favor = RealTabs.tab(bar, 4);
		ListView list = (ListView) favor.findViewById(R.id.videosLV);
		Button edit = (Button) favor.findViewById(R.id.title_btn);
		assertEquals(3, list.getCount());
		assertEquals("f2", ((Video) list.getItemAtPosition(0)).title);

		edit.performClick();
		assertEquals(favor.getString(R.string.finish), edit.getText().toString());
		// The click needs laid-out row views, so the test waits until all three children exist.
		assertTrue(RoboHost.waitFor(() -> list.getChildCount() == 3, 10000));
		// Clicking row 0 in edit mode unchecks f2, so pressing finish removes it and leaves f1 as
		// the newest.
		list.performItemClick(list.getChildAt(0), 0, 0);
		edit.performClick();
		assertEquals(favor.getString(R.string.edit), edit.getText().toString());
		List<Video> left = VideoProvider.getFavorVideos();
		assertEquals(2, left.size());
		assertEquals("f1", left.get(0).title);
		assertEquals(2, list.getCount());

		favor.findViewById(R.id.visitRecordBtn).performClick();
		assertEquals(PlayRecordActivity.class.getName(), RoboHost.started());
		// Besides starting PlayRecordActivity, the button switches the TabBar to tab 3.
		assertEquals(3, bar.getTabHost().getCurrentTab());
	}
}
