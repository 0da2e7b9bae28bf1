/*
 * Shows the user's favourite videos in an expandable list and lets them remove entries in an edit
 * mode. The videos list is handed to VideoFavorAdapter, which is wrapped in
 * SlideExpandableListAdapter for the slide actions handled by VideoHandler. refreshVideos refills
 * the list from VideoProvider on create, on resume and after each mode change. The status field
 * picks the mode: initActiveThingByStatus rebinds the title button and, in edit mode, the item
 * click listener. When editing ends, editFinish removes the videos at the positions held in the
 * adapter's getNotSelects set before the list is reloaded.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoFavorAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.PlayRecordActivity;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.ov.ui.XActivity;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class FavorListActivity extends XActivity {
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EDIT = 1;
	private int status = STATUS_NORMAL; // 默认正常显示状态
	private Button titleBtn;
	private ActionSlideExpandableListView videoListView;
	private VideoFavorAdapter videoAdapter;
	private List<Video> videos = new ArrayList<Video>();
	private SlideExpandableListAdapter mSlideExpandableListAdapter;

	private Button visitBtn;

	private VideoHandler mVideoHandler;

	private LoadingHandler lh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_favor);
		// The loading indicator covers the whole setup; loadEnd comes only after the list is
		// filled and the mode is applied.
		lh = new LoadingHandler(this, R.id.videosLV);
		lh.loadStart();
		initData();
		refreshVideos();
		initActiveThingByStatus();
		lh.loadEnd();
	}

	private void initData() {
		titleBtn = (Button) findViewById(R.id.title_btn);
		titleBtn.setText(R.string.edit);
		videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
		videoAdapter = new VideoFavorAdapter(this, R.layout.nv_c_video_favorlist_item, videos);
		mSlideExpandableListAdapter = new SlideExpandableListAdapter(
				videoAdapter);
		mVideoHandler = new VideoHandler(videoAdapter);
		videoListView.setAdapter(mSlideExpandableListAdapter);
		videoListView.setItemActionListener(mVideoHandler,
				VideoHandler.slideBtns);
		videoListView.enableExpandOnItemClick();

		visitBtn = (Button) findViewById(R.id.visitRecordBtn);
		visitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Besides opening the play record screen, this marks the matching tab on the
				// hosting TabBar, so the activity is assumed to be hosted by a TabBar here.
				MobclickAgent.onEvent(FavorListActivity.this, "FAVOR_CLICK_LASTEST");
				startActivity(new Intent(FavorListActivity.this,
						PlayRecordActivity.class));
				((TabBar) getParent()).setCheck(R.id.radioBtnVisitRecord);
			}
		});
	}

	/**
	 * 获取收藏视频信息，如果有的话更新现有视频列表的信息
	 */
	private void refreshVideos() {

		// A null result leaves the current list, its expansion and the adapter's position set
		// untouched. A non-null result, even an empty one, replaces every entry.
		List<Video> vs = VideoProvider.getFavorVideos();
		if (vs != null) {
			videos.clear();
			videos.addAll(vs);
			// Collapsing the list and clearing the adapter's position set are needed because both
			// refer to positions in the old list, which may no longer match after the reload.
			videoListView.collapse();
			videoAdapter.getNotSelects().clear();
			videoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据状态修改显示
	 * 
	 * @param newStatus
	 */
	private void resetByStatus(int newStatus) {
		lh.loadStart();
		if (newStatus == STATUS_NORMAL) {
			// 切换到普通状态，需要重置掉视频项的状态
			mVideoHandler = new VideoHandler(videoAdapter);
			videoListView.setItemActionListener(mVideoHandler, VideoHandler.slideBtns);
			videoListView.setAdapter(mSlideExpandableListAdapter);
			videoListView.enableExpandOnItemClick();
		}
		// status must be set before initActiveThingByStatus runs, since that method reads it to
		// choose the button text and listeners.
		status = newStatus;
		initActiveThingByStatus();
		// The reload runs after the mode is applied, so it also clears any positions left over
		// from edit mode.
		refreshVideos();
		lh.loadEnd();
	}

	/**
	 * 根据状态注册响应事件
	 */
	private void initActiveThingByStatus() {
		// The adapter gets the mode first, so rows are drawn for that mode when refreshVideos
		// notifies it.
		videoAdapter.setStatus(status);
		if (status == STATUS_EDIT) {
			// 修改显示控件及事件
			titleBtn.setText(R.string.finish);
			videoListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							MobclickAgent.onEvent(FavorListActivity.this, "FAVOR_CLICK_VIDEO");
							CheckBox cb = (CheckBox) view
									.findViewById(R.id.favorImg);
							// The row's checkbox is flipped by hand, and its new value is passed
							// to the adapter under the row's position.
							cb.setChecked(!cb.isChecked());
							videoAdapter.setChecked(position, cb.isChecked());
						}

					});
			titleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(FavorListActivity.this, "FAVOR_CLICK_EDIT_SAVE");
					// editFinish has to run before resetByStatus. The reload there clears the
					// adapter's position set and replaces the list those positions point into.
					editFinish();
					resetByStatus(STATUS_NORMAL);
				}
			});
		} else if (status == STATUS_NORMAL) {
			// 修改显示控件及事件
			titleBtn.setText(R.string.edit);
			titleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(FavorListActivity.this, "FAVOR_CLICK_EDIT");
					resetByStatus(STATUS_EDIT);
				}
			});

		}
	}

	/**
	 * 删除操作
	 */
	private void editFinish() {
		// Each position in the set is mapped to its video's pageUrl through the adapter, and all
		// URLs are removed in one VideoProvider call. An empty set skips the call entirely.
		Set<Integer> notCheckeds = videoAdapter.getNotSelects();
		if (notCheckeds.size() > 0) {
			List<String> pageUrls = new ArrayList<String>();
			for (Integer i : notCheckeds) {
				pageUrls.add(videoAdapter.getItem(i).pageUrl);
			}
			VideoProvider.removeFavorVideoByPageUrl(pageUrls);
		}
	}

	@Override
	public void onBackPressed() {
		TabBar tb = (TabBar) getParent();
		// When hosted inside a TabBar, back is handed to it; when run on its own, the default back
		// behaviour applies.
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		// Every resume also reloads favourites, so changes made on other screens show when this
		// tab returns.
		super.onResume();
		MobclickAgent.onResume(this);
		// 刷新视频
		refreshVideos();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
