/*
 * Shows a ranked video list with day, week and month tabs in one ListView. Checking a tab stores
 * its id in curCheckId and calls loadVideos. loadVideos fetches that period's list on the HTTP
 * executor, unless its field already holds one, and posts it to handler as message 1. The handler
 * copies the list into the adapter's backing list and ends the loading state. handleUI must run
 * before initWidget, because the click on the day button in initWidget starts a load that posts to
 * handler.
 */
package com.duowan.lolvideo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoListAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.VideoPlayHandler2;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends XActivity {

	private RadioGroup tabGroup;

	/**
	 * Per-period result fields, written on the worker thread; null means that period has never
	 * been fetched.
	 */
	private List<Video> dayRanks = null;

	private List<Video> weekRanks = null;

	private List<Video> monthRanks = null;

	/**
	 * Backing list of the adapter; it is cleared and refilled in place on the UI thread, so the
	 * adapter must keep this same instance.
	 */
	private List<Video> ranks = new ArrayList<Video>();

	private VideoListAdapter videoAdapter;

	private ListView videoListView;

	private LoadingHandler loadingHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_rank);
		loadingHandler = new LoadingHandler(this, R.id.videosLV);
		loadingHandler.setRunnable(new Runnable() {
			@Override
			public void run() {
				loadVideos();
			}
		});
		handleUI();
		initWidget();
	}

	private Handler handler; 

	private void handleUI() {
		handler = new Handler(){
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what==1){
					// A null payload (no tab matched, or nothing fetched) keeps the rows already
					// shown.
					if (msg.obj != null) {
						ranks.clear();
						ranks.addAll((List<Video>) msg.obj);
					}
					videoAdapter.notifyDataSetChanged();
					loadingHandler.loadEnd();
				}
			}
		};
	}

	private void initWidget() {
		videoListView = (ListView) findViewById(R.id.videosLV);
		videoAdapter = new VideoListAdapter(this, R.layout.c_video_list_item,
				ranks);
		videoListView.setAdapter(videoAdapter);
		videoListView.setOnItemClickListener(new VideoPlayHandler2(this));
		
		tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
		tabGroup.setOnCheckedChangeListener(new MyCheckedListener());

		View rankDayRb = findViewById(R.id.rankDayRb);
		if (rankDayRb != null) {
			// performClick checks the day button, which fires MyCheckedListener and so the first
			// load.
			rankDayRb.performClick();
		}
	}

	class MyCheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			curCheckId = checkedId;
			loadVideos();
		}
	}

	/**
	 * Stays 0 until a tab is checked. With 0, no branch in loadVideos matches, so vs stays null
	 * and the handler only ends the loading state.
	 */
	private int curCheckId = 0;

	private void loadVideos() {
		// Only a tab whose field is still null shows the loading state. An empty cached list
		// counts as cached here, yet run() below still refetches it.
		if (!checkHaveCache()) {
			loadingHandler.loadStart();
		}
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {

			@Override
			public void run() {
				List<Video> vs = null;
				if (curCheckId == R.id.rankDayRb) {
					// A null or empty list is fetched again, so a period that came back empty is
					// retried on every visit to its tab.
					if (dayRanks == null || dayRanks.isEmpty()) {
						dayRanks = VideoProvider.getRank("day");
					}
					vs = dayRanks;
				} else if (curCheckId == R.id.rankWeekRb) {
					if (weekRanks == null || weekRanks.isEmpty()) {
						weekRanks = VideoProvider.getRank("week");
					}
					vs = weekRanks;
				} else if (curCheckId == R.id.rankMonthRb) {
					if (monthRanks == null || monthRanks.isEmpty()) {
						monthRanks = VideoProvider.getRank("month");
					}
					vs = monthRanks;
				}

				// Sent even when nothing loaded, so the loading state always ends; the rows are
				// swapped in the handler.
				handler.obtainMessage(1, vs).sendToTarget();
			}
		});
	}

	//当前排行是否已有缓存
	private boolean checkHaveCache() {
		List<Video> vs = null;
		if (curCheckId == R.id.rankDayRb) {
			vs = dayRanks;
		} else if (curCheckId == R.id.rankWeekRb) {
			vs = weekRanks;
		} else if (curCheckId == R.id.rankMonthRb) {
			vs = monthRanks;
		}
		// Returns true even for an empty list; only null counts as not cached.
		return vs != null;
	}
}
