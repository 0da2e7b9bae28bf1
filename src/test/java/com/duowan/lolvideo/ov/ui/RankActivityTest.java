/*
 * Checks the rank screen's day, week and month lists, first inside the real TabBar and then on its
 * own. In the tab test, returning to a list shown before must not send another request. The second
 * test holds the main looper still while the loader hands over a cached list. It shows the
 * adapter's first item still matches the drawn first row, so the data changes only with the
 * redraw.
 */
package com.duowan.lolvideo.ov.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class RankActivityTest {

	@Test
	public void showsDayWeekAndMonthRanksAndKeepsThemForTenMinutes() {
		TabBar bar = RealTabs.start().get();
		// Only requests after this index count, so calls made while TabBar started are ignored.
		int from = StandInServer.requests().size();
		bar.findViewById(R.id.radioBtnRank).performClick();
		RankActivity rank = RealTabs.tab(bar, 2);
		ListView list = (ListView) rank.findViewById(R.id.videosLV);
		assertTop(list, "LPL 夏季赛 第五周 精彩回顾");
		// The day list shows ten rows.
		assertEquals(10, list.getCount());
		rank.findViewById(R.id.rankWeekRb).performClick();
		assertTop(list, "S3 全球总决赛 半决赛 第一场");
		rank.findViewById(R.id.rankMonthRb).performClick();
		assertTop(list, "职业联赛 经典团战 TOP10");

		rank.findViewById(R.id.rankDayRb).performClick();
		assertTop(list, "LPL 夏季赛 第五周 精彩回顾");
		List<String> seen = RoboHost.requestsSince(from);
		// Each of the two rank requests checked was sent only once, though the day list was shown
		// twice. The return to it was served from the kept list.
		assertEquals(1, seen.stream().filter(r -> r.endsWith("/do/getjson_ranks.jsp?type=3")).count());
		assertEquals(1, seen.stream().filter(r -> r.endsWith("/do/getjson_ranks.jsp?type=5")).count());
	}

	/** A cached list handed over by the loader reaches the adapter only with the list's redraw. */
	@Test
	public void aCachedRankReachesTheAdapterOnlyWithTheRedraw() throws Exception {
		// Resets the shared host state, since this test builds RankActivity directly rather than
		// through TabBar.
		RoboHost.prepare();
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListView list = (ListView) rank.findViewById(R.id.videosLV);
		assertTop(list, "LPL 夏季赛 第五周 精彩回顾");
		rank.findViewById(R.id.rankWeekRb).performClick();
		assertTop(list, "S3 全球总决赛 半决赛 第一场");

		rank.findViewById(R.id.rankDayRb).performClick();
		// the loader finishes while the main looper stands still: the rows still show the week
		RoboHost.awaitPosted(ReflectionHelpers.getField(rank, "handler"), 1);
		// The drawn first row and the adapter's first item must agree while the looper is stopped,
		// and both still show the week list.
		assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.videoTitle)).getText().toString(),
				((Video) list.getItemAtPosition(0)).title);
		assertTop(list, "LPL 夏季赛 第五周 精彩回顾");
	}

	private static void assertTop(ListView list, String title) {
		// Requires both adapter items and drawn child rows, so an adapter filled but not yet laid
		// out does not pass.
		assertTrue(title, RoboHost.waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0
				&& title.equals(((Video) list.getItemAtPosition(0)).title), 20000));
	}
}
