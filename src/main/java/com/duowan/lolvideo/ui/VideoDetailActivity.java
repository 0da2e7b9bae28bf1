/*
 * Shows one video passed as the "video" intent extra, with favourite and play buttons and a "guess
 * you like" list. onCreate builds loadHandler, creates and starts the LoadingHandler, binds the
 * views and calls loadVideoInfo. On the HTTP executor, loadVideoInfo refills maybeFavors and
 * fetches play URLs for the video's pageUrl. It stores them as the "urls" extra on this activity's
 * intent before signalling success. Play copies that intent when launching Play3Activity, so the
 * urls go along once loading has succeeded. With no urls, the handler shows a dialog whose button
 * closes the screen.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoListAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.ImgHandler;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 视频详情页面
 */
@SuppressLint("ResourceAsColor")
public class VideoDetailActivity extends XActivity {

	//页面的滚动条
	private ScrollView scrollView;

	//当前视频
	private Video video;

	//猜你喜欢视频列表
	private ListView videoListView;

	/**
	 * Message codes that loadVideoInfo sends to loadHandler: no play URLs found, or URLs found.
	 */
	private final int LOAD_EMPTY = 0;

	private final int LOAD_SUCCESSED = 1;

	private Handler loadHandler;

	//猜你喜欢列表
	private List<Video> maybeFavors = new ArrayList<Video>();

	private LoadingHandler lh;//页面加载对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail);
		loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Left before the answer came: no dialog is shown on the closing screen.
				if (isFinishing()) {
					return;
				}
				lh.loadEnd();
				if (msg.what == LOAD_SUCCESSED) {
					initMaybeFavors();
				} else if (msg.what == LOAD_EMPTY) {
					new AlertDialog.Builder(VideoDetailActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("找不到该视频数据！")
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
				}
			}
		};
		// init must come before loadStart because it creates lh. The loading state starts before
		// the request, so the loadEnd in the handler closes it.
		init();
		lh.loadStart();
		initWidget();
		loadVideoInfo();
	}

	private void init() {
		lh = new LoadingHandler(this, R.id.scrollView);
	}

	private void initWidget() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
		videoListView = (ListView) findViewById(R.id.videosLV);
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The "video" extra is required; every field read below dereferences it.
		video = (Video) getIntent().getSerializableExtra("video");
		TextView tv1 = (TextView) findViewById(R.id.videoTitleText);
		tv1.setText(video.title);
		ImageView iv = (ImageView) findViewById(R.id.videoImg);
		ImgHandler.loadImg(video.picUrl, iv);
		TextView tv2 = (TextView) findViewById(R.id.videoInfo);
		tv2.setText(video.getVideoInfo());

		final View favor = findViewById(R.id.favor);
		View play = findViewById(R.id.play);

		// An already favourited video gets a disabled button. Otherwise one click saves it and
		// disables the button, so it cannot be saved twice from here.
		boolean hasFavored = VideoProvider.checkFavorVideo(video);
		if(hasFavored){
			favor.setEnabled(false);
		}else{
			favor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VideoProvider.saveFavorVideo(video);
					favor.setEnabled(false);
				}
			});
		}
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoProvider.saveLastestPlayVideo(video);
				// The copy carries this intent's extras, including "video" and, once loading has
				// succeeded, "urls".
				Intent target = new Intent(getIntent());
				target.putExtra("title", video.title);
				target.setClass(VideoDetailActivity.this,
						Play3Activity.class);
				startActivity(target);
			}
		});
	}

	private void loadVideoInfo() {
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {

			@Override
			public void run() {
				List<Video> vs = VideoProvider.queryMaybeFavor();
				// vs is dereferenced here, so queryMaybeFavor must not return null.
				if(vs.isEmpty()){
					maybeFavors.clear();
				} else {
					maybeFavors.clear();
					maybeFavors.addAll(vs);
				}
				List<String> urls = VideoProvider.queryVideoInfo(video.pageUrl);
				if(urls != null && !urls.isEmpty()){//有视频播放地址
					String[] arr = new String[urls.size()];
					getIntent().putExtra("urls",urls.toArray(arr));
					loadHandler.sendEmptyMessage(LOAD_SUCCESSED);
				} else {
					loadHandler.sendEmptyMessage(LOAD_EMPTY);
				}
			}
		});
	}

	/*
	 * 猜你喜欢处理方法
	 */
	private void initMaybeFavors() {
		VideoListAdapter adapter = new VideoListAdapter(
				this, R.layout.c_video_list_item, maybeFavors);
		videoListView.setAdapter(adapter);
		// Fixes the ListView's height to fit all its rows so the list shows in full inside the
		// ScrollView.
		setListViewHeightBasedOnChildren(videoListView);

		//点击处理事件
		videoListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				Video video = (Video) parent
						.getItemAtPosition(position);
				// Closes this detail page before opening one for the chosen video, so tapping
				// through suggestions does not pile up detail pages.
				finish();
				Intent target = new Intent();
				target.setClass(
						VideoDetailActivity.this,
						VideoDetailActivity.class);
				target.putExtra("video", video);
				startActivity(target);
			}
		});
	}

	/**
	 * Measures each row with unconstrained specs and sums the heights, then adds one divider
	 * between each pair of rows. Three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(
			ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i,
					null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView
				.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter
						.getCount() - 1));
		listView.setLayoutParams(params);
	}

	//Friendly Umeng statistics management
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Each return to this screen scrolls back to the top.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
