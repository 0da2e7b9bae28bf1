/*
 * Lists recently played videos from VideoProvider in a slide-expandable list, and each item's
 * action buttons are handled by VideoHandler. onCreate builds the adapter over the results list
 * and then fills it. onResume refills the same list every time the screen returns, so playback
 * done elsewhere shows up. Back presses go to the hosting TabBar when there is one.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PlayRecordActivity extends XActivity {

	private ActionSlideExpandableListView videoListView;
	private LoadingHandler loadingHandler;
	private View backBtn;
	/**
	 * The adapter holds this list, and refreshVideos changes it in place, so it must not be
	 * reassigned once initVideos has built the adapter.
	 */
	private List<Video> results = new ArrayList<Video>();
	private VideoListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_videos_records);

		// The loading state covers videosLV until refreshVideos calls loadEnd.
		loadingHandler = new LoadingHandler(this, R.id.videosLV);
		loadingHandler.loadStart();

		// initVideos must run first, since it creates the adapter that refreshVideos notifies.
		initVideos();
		refreshVideos();
	}

	private void refreshVideos() {
		results.clear();
		// The list is cleared and then refilled, so each refresh shows only the provider's current
		// entries and no duplicates.
		results.addAll(VideoProvider.getLastestPlayVideos());
		adapter.notifyDataSetChanged();
		loadingHandler.loadEnd();
	}

	private void initVideos() {
		// The list is reassigned here, before the adapter is created over it.
		results = new ArrayList<Video>();
		videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);

		adapter = new VideoListAdapter(this,R.layout.ov_c_video_list_item, results);
		videoListView.setAdapter(new SlideExpandableListAdapter(adapter));
		videoListView.setItemActionListener(new VideoHandler(adapter), VideoHandler.slideBtns);
		videoListView.enableExpandOnItemClick();
	}
	
	//友盟统计
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume, so the first resume right after onCreate loads the list a
		// second time.
		refreshVideos();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onBackPressed() {
		// getParent() is null when the screen is not inside a tab host, and then the normal back
		// handling runs.
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
