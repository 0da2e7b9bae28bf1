/*
 * Favorites list with two modes. In normal mode, tapping a row plays it; in edit mode, tapping
 * toggles a checkbox, and the adapter records which rows are unchecked. Pressing the title button
 * in edit mode removes those videos by page URL, switches back to normal mode and reloads the
 * list. When a TabBar parent exists, it receives back presses and the visit-record tab switch.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoFavorAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.VideoPlayHandler2;
import com.duowan.lolvideo.provider.VideoProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class FavorActivity extends XActivity {

	private Button titleBtn;

	private Button visitBtn;

	private ListView videoListView;

	private LoadingHandler lh;

	private VideoFavorAdapter adapter;

	private List<Video> items = new ArrayList<Video>();

	/**
	 * Holds STATUS_NORMAL or STATUS_EDIT; initActiveThingByStatus wires the title button and row
	 * clicks from it.
	 */
	private int status = STATUS_NORMAL;

	public static final int STATUS_NORMAL = 0;

	public static final int STATUS_EDIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favor);

		lh = new LoadingHandler(this, R.id.videosLV);
		lh.loadStart();
		// initData must run first, because refreshVideos and initActiveThingByStatus use the
		// adapter, list view and title button it creates.
		initData();
		refreshVideos();
		initActiveThingByStatus();
		lh.loadEnd();
	}

	private void initData() {
		titleBtn = (Button) findViewById(R.id.title_btn);
		videoListView = (ListView) findViewById(R.id.videosLV);
		titleBtn.setText(R.string.edit);
		adapter = new VideoFavorAdapter(FavorActivity.this,
				R.layout.c_video_favorlist_item, items);
		videoListView.setAdapter(adapter);
		 
		visitBtn=(Button) findViewById(R.id.visitRecordBtn);
		visitBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 if (getParent() != null)
				 ((TabBar)getParent()).setCheck(R.id.radioBtnVisitRecord);
		}
		});
	}

	/**
	 * Refills the same list instance the adapter was built on. The unchecked set is cleared
	 * because its indexes point into the old rows. A null result leaves both untouched.
	 */
	private void refreshVideos() {
		List<Video> list = VideoProvider.getFavorVideos();
		if (list != null) {
			items.clear();
			items.addAll(list);
			adapter.getNotSelects().clear();
			adapter.notifyDataSetChanged();
		}
	}

	private void resetByStatus(int status) {
		lh.loadStart();
		this.status = status;
		// The adapter gets the new status before the reload, so rows redrawn after
		// notifyDataSetChanged use the new mode.
		initActiveThingByStatus();
		refreshVideos();
		lh.loadEnd();
	}

	private void initActiveThingByStatus() {
		adapter.setStatus(status);
		if (status == STATUS_EDIT) {
			titleBtn.setText(R.string.finish);
			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.favorImg);
					cb.setChecked(!cb.isChecked());
					adapter.setChecked(index, cb.isChecked());
				}
			});

			titleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal must happen before resetByStatus, which reloads the rows and clears
					// the unchecked set.
					editFinish();
					resetByStatus(STATUS_NORMAL);
				}
			});
		} else if (status == STATUS_NORMAL) {
			titleBtn.setText(R.string.edit);
			titleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resetByStatus(STATUS_EDIT);
				}
			});
			videoListView.setOnItemClickListener(new VideoPlayHandler2(this));
		}
	}

	private void editFinish() {
		// Entries are adapter positions; for example, unchecking rows 0 and 2 removes the
		// favorites with those two rows' page URLs.
		Set<Integer> notCheckeds = adapter.getNotSelects();
		if (notCheckeds.size() > 0) {
			List<String> pageUrls = new ArrayList<String>();
			for (Integer index : notCheckeds) {
				pageUrls.add(adapter.getItem(index).pageUrl);
			}
			VideoProvider.removeFavorVideoByPageUrl(pageUrls);
		};
	}

	@Override
	public void onBackPressed() {
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloaded on every resume, so the list shows the stored favorites each time the screen
		// returns.
		refreshVideos();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
