/*
 * Lists the user's favorite videos and switches between a normal mode, where tapping an item plays
 * it, and an edit mode, where tapping toggles a checkbox. Favorites come from VideoProvider into a
 * list shared with the adapter, which tracks the positions of unchecked items. Finishing an edit
 * removes those favorites, then reloads the list and restores normal mode. Back presses go to the
 * hosting tab bar when there is one.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoFavorAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoPlayHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class FavorActivity extends XActivity {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EDIT = 1;
	/**
	 * Chooses the listeners and title text set by initActiveThingByStatus.
	 */
	private int status = STATUS_NORMAL;
	private ListView videoListView;
	/**
	 * The same list instance is handed to the adapter, so refreshVideos fills it in place and then
	 * notifies the adapter.
	 */
	private List<Video> items = new ArrayList<Video>();
	private VideoFavorAdapter adapter;
	private Button visitBtn;
	private Button titleBtn;
	private LoadingHandler lh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_favor);
		// Loading is shown while the views are built and filled; the adapter must exist before
		// refreshVideos and initActiveThingByStatus use it.
		lh = new LoadingHandler(this, R.id.videosLV);
		lh.loadStart();
		initData();
		refreshVideos();
		initActiveThingByStatus();
		lh.loadEnd();
	}

	private void initData() {
		titleBtn = (Button) findViewById(R.id.title_btn);
		videoListView = (ListView) findViewById(R.id.videosLV);
		titleBtn.setText(R.string.edit);
		adapter = new VideoFavorAdapter(this, R.layout.ov_c_video_favorlist_item, items);
		videoListView.setAdapter(adapter);
		visitBtn = (Button) findViewById(R.id.visitRecordBtn);
		visitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FavorActivity.this, "FAVOR_CLICK_LASTEST");
				FavorActivity.this.startActivity(new Intent(FavorActivity.this, PlayRecordActivity.class));
				// When hosted in a TabBar, its record tab is checked to match the opened screen.
				if (getParent() != null)
					((TabBar) getParent()).setCheck(R.id.radioBtnVisitRecord);
			}
		});
	}

	private void refreshVideos() {
		List<Video> list = VideoProvider.getFavorVideos();
		// A null result leaves the current list shown.
		if (list != null) {
			items.clear();
			items.addAll(list);
			// Clearing marks made against the old positions keeps editFinish from using stale
			// indexes.
			adapter.getNotSelects().clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重新设置界面
	 */
	private void resetByStatus(int status) {
		lh.loadStart();
		this.status = status;
		initActiveThingByStatus();
		refreshVideos();
		lh.loadEnd();
	}

	/**
	 * 初始化不同状态，不同动作
	 */
	private void initActiveThingByStatus() {
		adapter.setStatus(status);
		// Each switch replaces both the title button and list item listeners.
		if (status == STATUS_EDIT) {
			titleBtn.setText(R.string.finish);
			videoListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(FavorActivity.this, "FAVOR_CLICK_VIDEO");
					CheckBox cb = (CheckBox) view.findViewById(R.id.favorImg);
					// The checkbox is flipped by hand and its new state is passed to the adapter,
					// which records unchecked positions.
					cb.setChecked(!cb.isChecked());
					adapter.setChecked(position, cb.isChecked());
				}
			});
			titleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(FavorActivity.this, "FAVOR_CLICK_EDIT_SAVE");
					// Must run before resetByStatus, whose refresh clears the unchecked set and
					// reloads items.
					editFinish();
					resetByStatus(STATUS_NORMAL);
				}
			});
		} else if (status == STATUS_NORMAL) {
			titleBtn.setText(R.string.edit);
			titleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(FavorActivity.this, "FAVOR_CLICK_EDIT");
					resetByStatus(STATUS_EDIT);
				}
			});
			VideoPlayHandler videoPlayHandler = new VideoPlayHandler(this);
			videoListView.setOnItemClickListener(videoPlayHandler);
		}
	}

	private void editFinish() {
		// Items left unchecked are removed by their pageUrl; with nothing unchecked the store is
		// not touched.
		Set<Integer> notCheckeds = adapter.getNotSelects();
		if (notCheckeds.size() > 0) {
			List<String> pageUrls = new ArrayList<String>();
			for (Integer i : notCheckeds) {
				pageUrls.add(adapter.getItem(i).pageUrl);
			}
			VideoProvider.removeFavorVideoByPageUrl(pageUrls);
		}
	}

	@Override
	public void onBackPressed() {
		// Inside a TabBar the tab host handles back; on its own the activity finishes as usual.
		TabBar tb = (TabBar) getParent();
		if (tb != null)
			tb.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume, so changes made on other screens appear.
		refreshVideos();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
