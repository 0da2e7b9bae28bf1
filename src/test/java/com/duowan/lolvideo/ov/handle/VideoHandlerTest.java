/*
 * Exercises the download and play paths started from the rank list, together with the
 * DownloadProvider and VideoProvider storage behind them. setUp opens RankActivity and keeps its
 * list once more than two rows have loaded. tapDownload clicks a row's download button, and
 * DownloadServiceTest.sent reads back the command that reached DownloadService. Later tests check
 * the urls stored after a reset, the query sent to the video-info endpoint, and the transaction
 * state after a failing SQL statement.
 */
package com.duowan.lolvideo.ov.handle;

import static com.duowan.lolvideo.ov.service.DownloadServiceTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.provider.SqlUtils;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.ui.RankActivity;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoHandlerTest {

	ListView list;

	@Before
	public void setUp() {
		RoboHost.prepare();
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		list = (ListView) rank.findViewById(R.id.videosLV);
		// Waits up to 20 seconds for more than two items, since the tests tap rows 0 and 1 and may
		// scan further rows.
		assertTrue(RoboHost.waitFor(() -> list.getAdapter().getCount() > 2, 20000));
		// A short idle lets the list lay out its rows before any child view is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row's slide-out download button, as a user taps it. */
	Video tapDownload(int row) {
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt takes an index among visible children, so the adapter position is shifted by
		// the first visible position; with row 5 and first visible 3, child 2 is clicked.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.download).performClick();
		return (Video) list.getItemAtPosition(row);
	}

	@Test
	public void downloadButtonStartsAtOnceOnWifi() {
		RoboHost.wifi();
		Video v = tapDownload(1);
		// On Wi-Fi no prompt is shown and the command is sent at once; sent returns the next
		// DownloadService start, or null.
		Intent dl = sent();
		assertEquals("dl", dl.getStringExtra("method"));
		assertEquals(v.pageUrl, ((Video) dl.getSerializableExtra("video")).pageUrl);
	}

	@Test
	public void asksFirstOnMobileDataAndOffersToPlayAFinishedVideo() {
		// Without RoboHost.wifi the tap asks before using mobile data.
		Video v = tapDownload(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定使用2G/3G手机流量下载？", shadowOf(ask).getMessage());
		RoboHost.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!ask.isShowing());
		// Declining sends nothing; the second tap shows the same prompt again.
		assertNull(sent());
		tapDownload(0);
		RoboHost.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(v.pageUrl, ((Video) sent().getSerializableExtra("video")).pageUrl);

		RoboHost.wifi();
		int row = 0;
		while (!"LETV".equals(((Video) list.getItemAtPosition(row)).videoProvider)) {
			row++;
		}
		// Storing the row as finished turns the download tap into a play prompt instead of a
		// service command.
		DownloadProvider.addDLVideo((Video) list.getItemAtPosition(row), DownloadService.DL_FINISH);
		Video done = tapDownload(row);
		AlertDialog play = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频已下载完成，是否马上播放？", shadowOf(play).getMessage());
		RoboHost.press(AlertDialog.BUTTON_POSITIVE);
		// Accepting plays the video rather than sending a download command, and adds it to the
		// front of the recent-play list.
		assertNull(sent());
		Intent player = shadowOf(RoboHost.app()).getNextStartedActivity();
		assertEquals(NewPlayerFragmentActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(done.pageUrl, ((Video) player.getSerializableExtra("playVideo")).pageUrl);
		assertEquals("OURSERVER", player.getStringExtra("videoComeFrom"));
		assertEquals(done.pageUrl, VideoProvider.getLastestPlayVideos().get(0).pageUrl);
	}

	@Test
	public void resettingTheUrlsOfADownloadStoresTheFreshOnes() throws Exception {
		DownloadProvider.addDLVideo(RoboHost.video("dw1002"), DownloadService.DL_PAUSE);
		Video v = DownloadProvider.getDlVideos(DownloadService.DL_PAUSE).get(0);
		AtomicBoolean done = new AtomicBoolean();
		// resetDLVideoUrls finishes asynchronously and signals through the Runnable, so the test
		// polls the flag; the third argument is null.
		DownloadProvider.resetDLVideoUrls(v, () -> done.set(true), null);
		assertTrue(RoboHost.waitFor(done::get, 20000));
		try (Cursor c = SqlUtils.getReadDb().rawQuery("select urls from download_video where page_url=?", new String[] { v.pageUrl })) {
			assertTrue(c.moveToFirst());
			// The stored urls must equal the JSON array form of a fresh queryVideoInfo result for
			// the same page.
			assertEquals(new JSONArray(VideoProvider.queryVideoInfo(v.pageUrl)).toString(), c.getString(0));
		}
	}

	@Test
	public void aPageUrlWithItsOwnQueryReachesTheServerWhole() throws Exception {
		String page = "http://videos.example/v/show.php?id=dw1002&from=rank";
		// Notes the current request count so that only requests made by this query are searched.
		int from = StandInServer.requests().size();
		VideoProvider.queryVideoInfo(page);
		String sent = RoboHost.requestsSince(from).stream().filter(r -> r.contains("/do/get_videourl.jsp?")).findFirst().get();
		List<String> params = new ArrayList<String>();
		// Splits and decodes each parameter; the page's own id and from parameters must arrive
		// inside one url value, not as extra parameters.
		for (String p : sent.substring(sent.indexOf('?') + 1).split("&")) {
			params.add(URLDecoder.decode(p, "UTF-8"));
		}
		assertEquals(Arrays.asList("url=" + page, "refresh=false"), params);
	}

	@Test
	public void aFailingStatementLeavesNoTransactionOpen() {
		try {
			SqlUtils.executeUpdate("update download_video set no_such_column=1");
			fail();
		} catch (SQLiteException e) {
			// the statement's own error reaches the caller
		}
		// The write database must not be left inside a transaction after the statement fails.
		assertFalse(SqlUtils.getWriteDb().inTransaction());
	}
}
