/*
 * Shows videos looked up from scanned QR codes in a slide-expandable list. The scan button opens
 * the capture screen for a result, and onActivityResult passes the scanned page URL to a pooled
 * HTTP thread. That thread posts code 4 to show the loading dialog, then one result code to
 * uiHandler on the main thread. Code 1 replaces the list contents with the found video, and the
 * other codes show a toast. Each change to results is followed by notifyDataSetChanged on the
 * adapter.
 */
package com.duowan.lolvideo.qrcodescanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.barcode.screen.MipcaActivityCapture;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.LoadingHandler;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.ov.ui.XActivity;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.view.Loading;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QRCodeVideoActivity extends XActivity {

	/**
	 * Most recent video received by the handler; the list, not this field, is what the screen
	 * shows.
	 */
	private Video mVideo;

	/**
	 * Replaced in initListViewAndDatas before the adapter is built, so the list handed to the
	 * adapter is that later one.
	 */
	private List<Video> results = new ArrayList<Video>();
	private LoadingHandler loadingHandler;
	private ActionSlideExpandableListView videoListView;
	private VideoListAdapter adapter;
	private RelativeLayout emptyView;
	private Loading mLoading;

	private ImageButton backBtn;
	private Button scanBtn;

	private SlideExpandableListAdapter slideExpandableListAdapter;
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static final int SCANNING_REQUEST_CODE = 1;

	/********** ui handler start **********/
	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.err.println("msg.obj : " + msg.obj);
			// The loading dialog is shown for code 4 and dismissed for every other code, so any
			// result, including no network, closes it.
			if (msg.what == 4) {
				mLoading.show();
			} else {
				mLoading.dismiss();
			}
			switch (msg.what) {
			case 1:
				final Video video = (Video) msg.obj;
				mVideo = video;
				StringBuffer sb = new StringBuffer();
				sb.append("vid: " + mVideo.vid + "\n");
				sb.append("createTime: " + mVideo.createTime + "\n");
				sb.append("videoProvider: " + mVideo.videoProvider + "\n");
				sb.append("videoSegTotalNum: " + mVideo.videoSegTotalNum + "\n");
				sb.append("name: " + mVideo.title + "\n");
				System.err.println("sb.toString() : " + sb.toString());
				// Removes an older entry with the same vid. With results [A vid x, B vid y] and a
				// new video with vid y, the loop stops at B, removes it and refreshes. If nothing
				// matches, vd ends on the last item, but containsStatus stays false, so nothing is
				// removed.
				if (null != results && results.size() > 0) {
					boolean containsStatus = false;
					Video vd = null;
					for (Iterator<Video> iter = results.iterator(); iter.hasNext();) {
						vd = iter.next();
						if (vd.vid.equals(video.vid)) {
							containsStatus = true;
							break;
						}
					}
					if (containsStatus && null != vd) {
						results.remove(vd);
						refreshVideos();
					}
				}

				// The list is then cleared anyway, so in the example above it ends holding only
				// the new video.
				if (null != video) {
					refreshVideosWithClearAll();
				}
				// Inserted at index 0 so the newest lookup sits on top.
				appendVideoToListView(video);
				break;
			case 2:
				// For code 2, obj is the provider's string, shown inside the failure toast.
				Toast.makeText(QRCodeVideoActivity.this, "获取视频信息失败，异常信息：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(QRCodeVideoActivity.this, "当前没有网络，获取视频信息失败！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(QRCodeVideoActivity.this, "获取视频信息失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/********** ui handler end **********/

	/********** Listener start **********/
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button uses this listener; the scan button has its own listener in
			// onCreate.
			if (v == backBtn) {
				MobclickAgent.onEvent(QRCodeVideoActivity.this, "COMMON_BACKWARD");
				finish();
			}
		}
	};

	/********** Listener end **********/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById and initListViewAndDatas, which look up views
		// in it.
		setContentView(R.layout.zxing_qrcode_activity);
		backBtn = (ImageButton) findViewById(R.id.back);
		scanBtn = (Button) findViewById(R.id.open_scanner);
		mLoading = new Loading(this);
		mLoading.setText("正在获取视频信息,请稍候...");
		initListViewAndDatas();
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(QRCodeVideoActivity.this, "QRCODE_CLICK_SCAN_QRCODE");
				Intent intent = new Intent();
				intent.setClass(QRCodeVideoActivity.this, MipcaActivityCapture.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing capture activity in the task to the
				// front and closes activities above it, instead of stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});
	}

	/**
	 * Each list helper changes results (or leaves it alone) and then notifies the adapter, so the
	 * list view redraws from it.
	 */
	private void refreshVideosWithClearAll() {
		results.clear();
		adapter.notifyDataSetChanged();
	}

	private void refreshVideos() {
		adapter.notifyDataSetChanged();
	}

	private void appendVideoToListView(Video video) {
		results.add(0, video);
		adapter.notifyDataSetChanged();
	}

	private void initListViewAndDatas() {
		results = new ArrayList<Video>();
		videoListView = (ActionSlideExpandableListView) findViewById(R.id.videosLV);
		emptyView = (RelativeLayout) findViewById(R.id.empty_rl);
		videoListView.setEmptyView(emptyView);
		adapter = new VideoListAdapter(this, R.layout.ov_c_video_list_item, results);

		slideExpandableListAdapter = new SlideExpandableListAdapter(adapter);
		slideExpandableListAdapter.setEnableForExpandable(false);
		videoListView.setAdapter(slideExpandableListAdapter);

		// VideoHandler gets the same adapter that draws results, together with
		// VideoHandler.slideBtns, so item actions work on the shown rows.
		videoListView.setItemActionListener(new VideoHandler(adapter), VideoHandler.slideBtns);
		videoListView.enableExpandOnItemClick();
	}

	/** umeng start */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the list from results each time the screen returns to the foreground.
		refreshVideos();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** umeng end */

	@Override
	public void onBackPressed() {
		// When hosted inside a TabBar activity, back is handed to the tab host. When the activity
		// is started on its own, getParent is null and the default back runs.
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The capture image is not shown on this screen, so it is recycled at once to free
				// its pixels; only the "result" text is used.
				Bundle bundle = data.getExtras();
				String pageUrl = bundle.getString("result");
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("bitmap");
				bitmap.recycle();
				getVideoByQRCodeReturnPageUrl(pageUrl);
			}
			break;
		}
	}

	protected void getVideoByQRCodeReturnPageUrl(final String pageUrl) {
		// With no network, code 3 is posted without starting a thread, so the loading dialog never
		// opens.
		if (!ListenNetStateService.isContected) {
			uiHandler.sendEmptyMessage(3);
		} else {
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {
				@Override
				public void run() {
					Message msg = uiHandler.obtainMessage();
					// Code 4 is sent before the blocking query so the dialog is up while the query
					// runs.
					msg.what = 4;
					uiHandler.sendMessage(msg);

					Object object = VideoProvider.queryVideoByQRCodePageUrl(pageUrl);
					// A fresh Message is needed because the first one has already been handed to
					// the queue and must not be reused.
					msg = uiHandler.obtainMessage();
					// Null or any other type maps to -1.
					if (null != object && object instanceof Video) {
						msg.what = 1;
						msg.obj = object;
					} else if (null != object && object instanceof String) {
						msg.what = 2;
						msg.obj = object;
					} else {
						msg.what = -1;
					}
					uiHandler.sendMessage(msg);
				}
			});
		}
	}
}
