/*
 * Shows the day, week and month video rankings in a slide-expandable list, switched by a radio
 * group. Checking a tab records an analytics event, stores the tab id and calls loadVideos.
 * loadVideos fetches that tab's ranking on the HTTP executor only when its cached list is null or
 * empty, hands it to the shared adapter, and messages the main-thread handler to redraw. The three
 * lists form one cache that is cleared together once ten minutes pass.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * class name: RankActivity.java
 * 
 * 视频排行
 * 
 */
@SuppressLint("NewApi")
public class RankActivity extends XActivity {

	/**
	 * Cache lifetime in milliseconds: 10 × 60 × 1000 = 600000, ten minutes.
	 */
	private final static long TimeExp = 10 * 60 * 1000;
	private Handler handler;
	private VideoListAdapter videoAdapter;
	private ActionSlideExpandableListView videoListView;
	private LoadingHandler loadingHandler;
	private RadioGroup tabGroup;

	/**
	 * Time the cache period last restarted; it starts at 0, so the first check always counts as
	 * expired and stamps the current time.
	 */
	private long lastTime;

	/**
	 * Per-tab caches filled on the executor thread; null means never fetched, and an empty list,
	 * as left by a clear, also forces a refetch.
	 */
	private List<Video> dayRanks = null;
	private List<Video> weekRanks = null;
	private List<Video> monthRanks = null;

	private List<Video> ranks = new ArrayList<Video>();

	/**
	 * Checked tab id; 0 until the day tab is clicked, and with 0 loadVideos fetches nothing but
	 * still sends the refresh message.
	 */
	private int curCheckId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_video_rank);
		loadingHandler = new LoadingHandler(this, R.id.videosLV);
		// The loading handler runs this to load again for the current tab.
		loadingHandler.setRunnable(new Runnable() {

			@Override
			public void run() {
				loadVideos();
			}
		});
		// handleUI must run first: initWidget clicks the day tab, which starts a load whose worker
		// posts to handler.
		handleUI();
		initWidget();
	}

	private void handleUI() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// loadVideos sends only what == 1, after the adapter has its new items; collapsing
				// first closes any row expanded for the previous list.
				if (msg.what == 1) {
					videoListView.collapse();
					videoAdapter.notifyDataSetChanged();
					loadingHandler.loadEnd();
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initWidget() {
		videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
		videoAdapter = new VideoListAdapter(this, R.layout.ov_c_video_list_item, ranks);
		videoListView.setAdapter(new SlideExpandableListAdapter(videoAdapter));
		videoListView.setItemActionListener(new VideoHandler(videoAdapter), VideoHandler.slideBtns);
		videoListView.enableExpandOnItemClick();

		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		tabGroup.setOnCheckedChangeListener(new MyCheckedListener());
		View dayTab = findViewById(R.id.rankDayRb);
		// Clicking the day tab fires MyCheckedListener, which sets curCheckId and performs the
		// first load.
		if (dayTab != null) {
			dayTab.performClick();
		}
	}

	private void loadVideos() {
		// The loading indicator appears only when the tab has no fresh cached list; with a fresh
		// one the worker returns the stored list without a network call.
		if (!checkHaveCache()) {
			loadingHandler.loadStart();
		}
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<Video> result = null;
				if (curCheckId == R.id.rankDayRb) {
					if (dayRanks == null || dayRanks.isEmpty()) {
						dayRanks = VideoProvider.getRank("3");
					}
					result = dayRanks;
				} else if (curCheckId == R.id.rankWeekRb) {
					if (weekRanks == null || weekRanks.isEmpty()) {
						weekRanks = VideoProvider.getRank("4");
					}
					result = weekRanks;
				} else if (curCheckId == R.id.rankMonthRb) {
					if (monthRanks == null || monthRanks.isEmpty()) {
						monthRanks = VideoProvider.getRank("5");
					}
					result = monthRanks;
				}

				// A null result leaves the previous items in place; the message is still sent so
				// the indicator ends.
				if (result != null) {
					videoAdapter.resetItems(result);
				}
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Returns true when the cache is within its period and the current tab's list is non-null; an
	 * expired cache clears all three lists so their next loads refetch.
	 */
	private boolean checkHaveCache() {
		boolean checkRet = false;
		List<Video> cachedRanks = null;
		if (checkCacheEffectTime()) {
			if (curCheckId == R.id.rankDayRb) {
				cachedRanks = dayRanks;
			} else if (curCheckId == R.id.rankWeekRb) {
				cachedRanks = weekRanks;
			} else if (curCheckId == R.id.rankMonthRb) {
				cachedRanks = monthRanks;
			}
			if (cachedRanks != null) {
				checkRet = true;
			}
		} else {
			if (dayRanks != null) {
				dayRanks.clear();
			}
			if (weekRanks != null) {
				weekRanks.clear();
			}
			if (monthRanks != null) {
				monthRanks.clear();
			}
		}
		return checkRet;
	}

	/**
	 * Returns false and restarts the period once more than TimeExp has passed; e.g. lastTime
	 * 1000000 and a call at 1700000 differ by 700000, above 600000, so it returns false and sets
	 * lastTime to 1700000.
	 */
	private boolean checkCacheEffectTime() {
		boolean ret = true;
		long curTime = System.currentTimeMillis();
		if (curTime - lastTime > TimeExp) {
			lastTime = curTime;
			ret = false;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Inside a TabBar the back press goes to that parent; otherwise default handling applies.
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	class MyCheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Unknown ids fall back to the day event name, though curCheckId still takes the raw
			// id.
			String tab = "RANK_CLICK_TAB_DAY";
			switch (checkedId) {
			case R.id.rankDayRb:
				tab = "RANK_CLICK_TAB_DAY";
				break;
			case R.id.rankWeekRb:
				tab = "RANK_CLICK_TAB_WEEK";
				break;
			case R.id.rankMonthRb:
				tab = "RANK_CLICK_TAB_MONTH";
				break;
			default:
				tab = "RANK_CLICK_TAB_DAY";
				break;
			}
			MobclickAgent.onEvent(RankActivity.this, tab);
			// Must be set before loadVideos, which reads it in checkHaveCache and on the worker
			// thread.
			curCheckId = checkedId;
			loadVideos();
		}
	}
}
