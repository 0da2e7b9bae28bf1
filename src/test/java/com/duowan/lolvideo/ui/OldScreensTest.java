package com.duowan.lolvideo.ui;

import static com.duowan.lolvideo.PlayerHost.source;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.VideoClick;
import com.duowan.lolvideo.provider.SqlUtils;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.system.MyApplication;
import com.duowan.lolvideo.util.ExecuteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * Requests are recorded as "METHOD host path". API plus a path such as "getjson_videotags.jsp"
	 * must match one of them exactly.
	 */
	private static final String API = "GET api.videohost.example /do/";
	private static final String PAGE = "http://videos.example/v/dw1001.html";
	private static final String MEDIA = "http://api.videohost.example:5678/m/dw1001-";
	/**
	 * Count of server requests seen before this test. asked() and requestsSince skip everything
	 * before it.
	 */
	private int mark;

	@Before
	public void setUp() {
		RoboHost.prepare();
		MyApplication.setSQLiteHelper(null);
		mark = StandInServer.requests().size();
	}

	private boolean asked(String request) {
		return RoboHost.requestsSince(mark).contains(request);
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Waits up to 15000 for the list's adapter to hold at least one row. The test fails if it
	 * stays empty.
	 */
	private static ListView filled(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> lv.getAdapter().getCount() > 0, 15000));
		return lv;
	}

	/** Clicks row i and returns the intent it sent, which must be CheckVideoActivity's. */
	private static Intent clickRow(Activity a, ListView lv, int i) {
		// The row view comes from the adapter, not from the list's children, so the click works
		// before the list is laid out.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckVideoActivity.class.getName(), sent.getComponent().getClassName());
		return sent;
	}

	/** A video with the stand-in's page and picture addresses for vid. */
	private static Video video(String vid) {
		Video v = new Video();
		v.title = vid;
		v.pageUrl = "http://videos.example/v/" + vid + ".html";
		v.picUrl = "http://cdn.videostatic.example/img/" + vid + ".png";
		return v;
	}

	/** VideoListActivity (tags, switch tag) → row → VideoPlayHandler2 → CheckVideoActivity → Play3Activity, played segment by segment to the end. */
	@Test
	public void videoListPlaysARowThroughCheckVideoAndPlay3() {
		VideoListActivity list = start(VideoListActivity.class, new Intent());
		ListView lv = filled(list);
		assertTrue(asked(API + "getjson_videotags.jsp"));
		// On its first start the list asks for the tags, then for the videos of the first tag's
		// 1.xml.
		assertTrue(asked(API + "getjson_videos.jsp?url=http://videos.example/s/appdata/1.xml"));
		list.findViewById(R.id.videoTypeChoose).performClick();
		ListView tags = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tagsLV);
		// Position 2 is the third tag. Its list is 3.xml, whose rows have titles starting with S3.
		tags.performItemClick(tags.getAdapter().getView(2, null, tags), 2, 2);
		assertTrue(RoboHost.waitFor(() -> asked(API + "getjson_videos.jsp?url=http://videos.example/s/appdata/3.xml")
				&& ((Video) lv.getItemAtPosition(0)).title.startsWith("S3"), 15000));
		Video first = (Video) lv.getItemAtPosition(0);
		// The chosen video has three segments, and the loop below plays segments 1 and 2 after
		// segment 0.
		assertEquals(3, first.url.length);
		Intent check = clickRow(list, lv, 0);
		// Clicking a row also records the video as the latest played.
		assertEquals(first.pageUrl, VideoProvider.getLastestPlayVideos().get(0).pageUrl);

		CheckVideoActivity cv = start(CheckVideoActivity.class, check);
		// CheckVideoActivity finishes itself once it has started Play3Activity, which gets the
		// URLs under "urls".
		assertTrue(RoboHost.waitFor(cv::isFinishing, 15000));
		Intent play = shadowOf(cv).getNextStartedActivity();
		assertEquals(Play3Activity.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(first.url, play.getStringArrayExtra("urls"));

		Play3Activity p3 = start(Play3Activity.class, play);
		MediaPlayer mp = ReflectionHelpers.getField(p3, "mediaPlayer");
		ShadowMediaPlayer smp = shadowOf(mp);
		assertTrue(RoboHost.waitFor(() -> smp.getState() == ShadowMediaPlayer.State.STARTED, 15000));
		assertEquals(first.url[0], source(smp));
		assertEquals(first.title, ((TextView) p3.findViewById(R.id.play_title)).getText().toString());
		for (int i = 1; i < first.url.length; i++) {
			String next = first.url[i];
			// Moving the main looper's clock 61 s ahead takes playback on to the next segment. The
			// same step after the last segment finishes the screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(RoboHost.waitFor(() -> next.equals(source(smp)) && smp.getState() == ShadowMediaPlayer.State.STARTED, 15000));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(p3.isFinishing());
	}

	/** Play3Activity on the two segments of dw1001, playing the first. */
	private static Play3Activity play3(Video v) {
		// The URLs are set on the video itself, and the video goes to Play3Activity under "video".
		v.url = new String[] {MEDIA + "0.mp4", MEDIA + "1.mp4"};
		Play3Activity p3 = start(Play3Activity.class, new Intent().putExtra("video", v));
		assertTrue(RoboHost.waitFor(() -> player(p3).getState() == ShadowMediaPlayer.State.STARTED, 15000));
		return p3;
	}

	private static ShadowMediaPlayer player(Play3Activity p3) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(p3, "mediaPlayer"));
	}

	/** A segment that fails to play is reported and the next one plays; a timed-out one is loaded again. */
	@Test
	public void play3GoesOnAfterAPlayErrorAndReloadsATimedOutSegment() {
		Play3Activity p3 = play3(video("dw1001"));
		ShadowMediaPlayer smp = player(p3);
		// An unsupported-media error shows the toast and skips to segment 1.
		smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		assertEquals("播放出错！", ShadowToast.getTextOfLatestToast());
		assertTrue(RoboHost.waitFor(() -> (MEDIA + "1.mp4").equals(source(smp)) && smp.getState() == ShadowMediaPlayer.State.STARTED, 15000));
		// Resets the baseline so asked() sees only requests made after the timeout.
		mark = StandInServer.requests().size();
		// A timeout keeps the same segment. It sends a HEAD request for it and starts it again.
		smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
		assertTrue(RoboHost.waitFor(() -> asked("HEAD api.videohost.example /m/dw1001-1.mp4")
				&& smp.getState() == ShadowMediaPlayer.State.STARTED, 15000));
		assertEquals(MEDIA + "1.mp4", source(smp));
	}

	/** A segment the player cannot open is reported and the screen closes. */
	@Test
	public void play3ClosesWhenASegmentCannotBeOpened() {
		// ShadowMediaPlayer throws this IOException when the player is given the first segment as
		// its source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "0.mp4"), new IOException());
		Play3Activity p3 = start(Play3Activity.class, new Intent().putExtra("video", video("dw1001")));
		assertTrue(RoboHost.waitFor(p3::isFinishing, 15000));
		assertEquals("播放出错！", ShadowToast.getTextOfLatestToast());
	}

	/** The one-second timer makes a tapped control clickable again on the UI thread. */
	@Test
	public void play3ControlsComeBackOnTheUiThread() throws InterruptedException {
		Play3Activity p3 = play3(video("dw1001"));
		View pause = p3.findViewById(R.id.play_pause);
		pause.performClick();
		assertFalse(pause.isClickable());
		Thread.sleep(1500);
		// The real sleep outlasts the one-second timer, yet the control is still not clickable.
		// The change only comes with the main-thread work that waitFor lets run.
		assertFalse(pause.isClickable());
		assertTrue(RoboHost.waitFor(pause::isClickable, 15000));
	}

	@Test
	public void checkVideoWithoutPlayUrlsShowsNotFound() {
		start(CheckVideoActivity.class, new Intent().putExtra("video", video("gone")));
		assertTrue(RoboHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		assertEquals("找不到该视频数据！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void recentlyPlayedListsSavedVideos() {
		VideoProvider.saveLastestPlayVideo(video("dw1002"));
		VideoList2Activity a = start(VideoList2Activity.class, new Intent());
		ListView lv = filled(a);
		assertEquals(1, lv.getAdapter().getCount());
		// The row's intent carries the saved Video under "video".
		assertEquals("http://videos.example/v/dw1002.html", ((Video) clickRow(a, lv, 0).getSerializableExtra("video")).pageUrl);
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rankLoadsDayThenWeek() {
		RankActivity a = start(RankActivity.class, new Intent());
		ListView lv = filled(a);
		assertTrue(asked(API + "getjson_ranks.jsp?type=day"));
		a.findViewById(R.id.rankWeekRb).performClick();
		assertTrue(RoboHost.waitFor(() -> asked(API + "getjson_ranks.jsp?type=week"), 15000));
		clickRow(a, lv, 0);
	}

	@Test
	public void searchAsksBothBaseKeywordsAndMergesResults() {
		SearchActivity a = start(SearchActivity.class, new Intent());
		((EditText) a.findViewById(R.id.searchET)).setText("faker");
		a.findViewById(R.id.search_action).performClick();
		ListView lv = filled(a);
		// Each of the two base keywords is put before the typed text, with the space encoded as
		// '+'. Both searches ask for page 1.
		assertTrue(asked(API + "search_data_v1.jsp?keyword=%E8%8B%B1%E9%9B%84%E8%81%94%E7%9B%9F+faker&pageNo=1"));
		assertTrue(asked(API + "search_data_v1.jsp?keyword=lol+faker&pageNo=1"));
		// The answers to both searches are merged into one list of three rows.
		assertEquals(3, lv.getAdapter().getCount());
		clickRow(a, lv, 0);
	}

	@Test
	public void favorEditRemovesUncheckedAndRowPlays() {
		VideoProvider.saveFavorVideo(video("dw1001"));
		VideoProvider.saveFavorVideo(video("dw1002"));
		FavorActivity a = start(FavorActivity.class, new Intent());
		ListView lv = filled(a);
		assertEquals(2, lv.getAdapter().getCount());
		a.findViewById(R.id.title_btn).performClick();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		a.findViewById(R.id.title_btn).performClick();
		assertEquals(1, VideoProvider.getFavorVideos().size());
		clickRow(a, lv, 0);
		a.findViewById(R.id.visitRecordBtn).performClick(); // outside TabBar it does nothing, and must not throw
	}

	/** Started by old handle.VideoClick: the "maybe you like" list, favourite, play. */
	@Test
	public void videoDetailFavorsAndPlaysWithFoundUrls() {
		Activity host = start(Activity.class, new Intent());
		// VideoClick is given a null view, and its started intent is used to open
		// VideoDetailActivity.
		new VideoClick(host, video("dw1001")).onClick(null);
		VideoDetailActivity a = start(VideoDetailActivity.class, shadowOf(host).getNextStartedActivity());
		ListView lv = (ListView) a.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000));
		// The "maybe you like" list comes from the cdn host with tag=match.
		assertTrue(asked("GET cdn.videostatic.example /apiVideos.php?src=duowan&action=l&tag=match"));
		a.findViewById(R.id.favor).performClick();
		assertTrue(VideoProvider.checkFavorVideo(video("dw1001")));
		a.findViewById(R.id.play).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Play3Activity.class.getName(), play.getComponent().getClassName());
		// Pressing play looks up the URLs, passes them to Play3Activity and saves the video as the
		// latest played.
		assertEquals(MEDIA + "0.mp4", play.getStringArrayExtra("urls")[0]);
		assertEquals(PAGE, VideoProvider.getLastestPlayVideos().get(0).pageUrl);
	}

	@Test
	public void play2PreparesItsFixedStream() {
		Play2Activity a = start(Play2Activity.class, new Intent());
		MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
		assertTrue(RoboHost.waitFor(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED, 15000));
		assertTrue(source(shadowOf(mp)).startsWith("http://f.youku.com/player/getFlvPath/"));
	}

	/** The old data layer opens its own file, whatever the current one has done to lolvideo.db. */
	@Test
	public void oldDatabaseLivesBesideTheCurrentOne() {
		com.duowan.lolvideo.ov.domain.Video cur = new com.duowan.lolvideo.ov.domain.Video();
		cur.pageUrl = PAGE;
		// One favourite goes through the current provider and one through the old one. Each
		// provider must then list only its own.
		com.duowan.lolvideo.ov.provider.VideoProvider.saveFavorVideo(cur);
		VideoProvider.saveFavorVideo(video("dw1002"));
		assertEquals(1, VideoProvider.getFavorVideos().size());
		assertEquals(PAGE, com.duowan.lolvideo.ov.provider.VideoProvider.getFavorVideos().get(0).pageUrl);
	}

	/** The old service keeps the 20 latest play records, 10 s after it starts. */
	@Test
	public void dataHandleServiceTrimsPlayRecords() {
		for (int i = 0; i < 25; i++) {
			VideoProvider.saveLastestPlayVideo(video("v" + i));
			// Saves 25 records 1 ms apart, so v24 is the newest.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		Robolectric.buildService(com.duowan.lolvideo.service.DataHandleService.class).create();
		// Eleven seconds of main-looper time is past the service's 10 s delay. It trims the list
		// to the 20 newest records and keeps v24 first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(20, VideoProvider.getLastestPlayVideos().size());
		assertEquals("http://videos.example/v/v24.html", VideoProvider.getLastestPlayVideos().get(0).pageUrl);
	}

	/** Until the list hears of new videos, its adapter still gives the rows it shows. */
	@Test
	public void videoListChangesItsRowsOnlyWithTheRedraw() throws Exception {
		VideoListActivity a = start(VideoListActivity.class, new Intent());
		ListView lv = filled(a);
		Object shown = lv.getItemAtPosition(0);
		a.findViewById(R.id.refreshBtn).performClick();
		// awaitPosted waits for message 0 on uiHandler, which is the answer to the refresh. Until
		// the looper runs it, the adapter must still give the same row object.
		RoboHost.awaitPosted(ReflectionHelpers.getField(a, "uiHandler"), 0);
		assertSame(shown, lv.getItemAtPosition(0));
		assertTrue(RoboHost.waitFor(() -> lv.getItemAtPosition(0) != shown, 15000));
	}

	@Test
	public void videoListAsksForTagsOnceOnItsFirstStart() {
		filled(start(VideoListActivity.class, new Intent()));
		// Exactly one tag request, not one per step of the first start.
		assertEquals(1, RoboHost.requestsSince(mark).stream().filter(r -> r.equals(API + "getjson_videotags.jsp")).count());
	}

	/** Back to the cached day rank while the week's rows are shown: they stay until the list's redraw. */
	@Test
	public void rankSwitchChangesTheRowsOnlyWithTheRedraw() throws Exception {
		RankActivity a = start(RankActivity.class, new Intent());
		ListView lv = filled(a);
		Object day = lv.getItemAtPosition(0);
		a.findViewById(R.id.rankWeekRb).performClick();
		assertTrue(RoboHost.waitFor(() -> lv.getItemAtPosition(0) != day, 15000));
		Object week = lv.getItemAtPosition(0);
		a.findViewById(R.id.rankDayRb).performClick();
		// Going back to day uses the cached rows and posts them as message 1. The week row stays
		// until idle() runs that message.
		RoboHost.awaitPosted(ReflectionHelpers.getField(a, "handler"), 1);
		assertSame(week, lv.getItemAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(day, lv.getItemAtPosition(0));
	}

	@Test
	public void searchChangesTheRowsOnlyWithTheRedraw() throws Exception {
		SearchActivity a = start(SearchActivity.class, new Intent());
		a.findViewById(R.id.search_action).performClick();
		ListView lv = filled(a);
		Object shown = lv.getItemAtPosition(0);
		a.findViewById(R.id.search_action).performClick();
		// A second search posts its answer the same way, and the shown row must not change before
		// the looper runs it.
		RoboHost.awaitPosted(ReflectionHelpers.getField(a, "uiHandler"), 0);
		assertSame(shown, lv.getItemAtPosition(0));
	}

	@Test
	public void searchFieldKeepsTheFocusWhileTyping() {
		SearchActivity a = start(SearchActivity.class, new Intent());
		EditText et = (EditText) a.findViewById(R.id.searchET);
		assertTrue(et.requestFocus());
		et.append("f");
		et.append("a");
		// Both appends must leave the focus on the field and the text as "fa".
		assertTrue(et.isFocused());
		assertEquals("fa", et.getText().toString());
	}

	/** Back while the play URLs are looked up: the answer that comes later opens no dialog on the closed screens. */
	@Test
	public void screensLeftBeforeTheLookupAnswersShowNoDialog() throws Exception {
		// the HTTP executor's three threads are held, so the lookups answer after Back
		CountDownLatch hold = new CountDownLatch(1);
		// Three blocking tasks take the executor's three threads. Both lookups queue behind them
		// until hold is released.
		for (int i = 0; i < 3; i++) {
			ExecuteUtils.getHttpExecutor().execute(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		CheckVideoActivity cv = start(CheckVideoActivity.class, new Intent().putExtra("video", video("gone")));
		VideoDetailActivity detail = start(VideoDetailActivity.class, new Intent().putExtra("video", video("gone")));
		// Both screens are left before any lookup can answer.
		cv.onBackPressed();
		detail.findViewById(R.id.back).performClick();
		hold.countDown();
		// Waits for each screen's answer to be posted. idle() then runs the answers, and neither
		// may open an alert.
		RoboHost.awaitPosted(ReflectionHelpers.getField(cv, "loadHandler"), 0);
		RoboHost.awaitPosted(ReflectionHelpers.getField(detail, "loadHandler"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sqlUpdateIsSaved() {
		VideoProvider.saveFavorVideo(video("dw1002"));
		// A raw delete through SqlUtils must show up in what the provider reads next.
		SqlUtils.executeUpdate("delete from favor_video");
		assertEquals(0, VideoProvider.getFavorVideos().size());
	}
}
