/*
 * Lists finished downloads inside DownloadTab and reloads them from DownloadProvider on each
 * resume and whenever ACTION_DELETEALLVIDEO arrives. Taps on items go through MyListener, which
 * forwards them to a swappable delegate: VideoPlayHandler in normal mode and DelItemClickListener
 * in edit mode. The edit button toggles the adapter's edit mode between 0 and 1 and swaps the
 * delegate with it. Deletions are confirmed by a dialog and run on an executor; changes to the
 * list are made on the UI thread, and handler message 1 redraws the list. The lifecycle methods
 * set DlMsgHandler.handler.actExit to false while the page is shown and to true once it is paused,
 * stopped or destroyed.
 */
package com.duowan.lolvideo.ov.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.VideoDLedAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.DlMsgHandler;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.handle.VideoPlayHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadedActivity extends XActivity {
	
	private static final String TAG = DownloadedActivity.class.getSimpleName();
	private ListView videoListView;
	private TextView editClickText, deleteAllClickText;
	/**
	 * Set from getParent in onCreate; used to reach the tab's mHandler so its loading indicator
	 * can be shown.
	 */
	private DownloadTab parentActivity;
	private VideoDLedAdapter adapter;
	private MyListener myListener;
	private DelItemClickListener delItemClickListener;
	/**
	 * The same list object is given to the adapter, so it is cleared and refilled in place and
	 * never replaced.
	 */
	private ArrayList<Video> videoList = new ArrayList<Video>();
	private VideoPlayHandler videoPlayHandler;

	/**
	 * Built on the UI thread, so background tasks can request a list redraw by sending message 1.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_frm_dllist);
		resetLoadParent();
		parentActivity = (DownloadTab)this.getParent();
		
		IntentFilter intentFilter = new IntentFilter(
				DownloadTab.ACTION_DELETEALLVIDEO);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(deleteAllVideoReceiver, intentFilter);
		delItemClickListener=new DelItemClickListener();
		videoPlayHandler = new VideoPlayHandler(this);
		myListener = new MyListener(videoPlayHandler);
		// initWidget must run before initData, because initData uses the adapter and editClickText
		// that initWidget creates.
		initWidget();
		initData();
	}

	private BroadcastReceiver deleteAllVideoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadTab.ACTION_DELETEALLVIDEO)) {
				initData();
			}
		}
	};

	private void initData() {
		videoList.clear();
		// Each finished video's size text is registered with the adapter under its page URL.
		videoList.addAll(DownloadProvider.getDlVideos(DownloadService.DL_FINISH));
		for (Video video : videoList) {
			String info = StringUtils.getSizeDesc(video.size);
			adapter.setDLProgress(video.pageUrl, info);
		}
		
		resetUI();
	}
	/**
	 * Returns the page to normal mode: the edit label, edit mode 0, the play delegate, and a
	 * redraw posted through the handler.
	 */
	public void resetUI() {
		editClickText.setText(getResources().getString(R.string.deleteVideo));
		adapter.setEditMode(0); 
		myListener.setAdapterListener(videoPlayHandler);
		handler.sendEmptyMessage(1);
	}
	private void initWidget() {
		editClickText = (TextView) findViewById(R.id.editClickText);
		deleteAllClickText = (TextView) findViewById(R.id.deleteClickText);
		videoListView = (ListView) findViewById(R.id.videosLV);
		adapter = new VideoDLedAdapter(this, R.layout.ov_c_dled_listitem, videoList);
		videoListView.setAdapter(adapter);
		videoListView.setOnItemClickListener(myListener);
		editClickText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode 1 is delete mode; the label and the tap delegate are switched together
				// so that taps delete instead of play.
				if (adapter.getEditMode() == 1) {
					MobclickAgent.onEvent(DownloadedActivity.this, "DL_DLED_CLICK_EDIT_QUIT");
					DownloadedActivity.this.editClickText.setText(getResources().getString(R.string.deleteVideo));
					adapter.setEditMode(0); 
					myListener.setAdapterListener(videoPlayHandler);
				} else {
					MobclickAgent.onEvent(DownloadedActivity.this, "DL_DLED_CLICK_EDIT");
					DownloadedActivity.this.editClickText.setText(getResources().getString(R.string.deleteQuit));
					adapter.setEditMode(1); //删除视频
					myListener.setAdapterListener(delItemClickListener);
					showToast("请点击选项删除内容。");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		deleteAllClickText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				// Delete-all works only in edit mode; in normal mode the tap only redraws the
				// list.
				if (adapter.getEditMode() == 1) {
					final AlertDialog adialog = new AlertDialog.Builder(getParent())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("确定删除全部下载完成的视频？")
					.create();
					adialog.setButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									adialog.cancel();
									// A copy, taken here on the UI thread, is deleted so videoList
									// can be cleared afterwards without disturbing the list being
									// processed. Each video is deleted alone, as deleteAllDL
									// would wipe the unfinished ones too.
									final ArrayList<Video> deleteList = new ArrayList<Video>();
									deleteList.addAll(videoList);
									ExecuteUtils.getExecutor().execute(new Runnable() {
										@Override
										public void run() {
											for (Video video : deleteList) {
												VideoHandler.deleteDL(DownloadedActivity.this, video);
											}
											// The list backs the ListView, so it is cleared on the UI
											// thread, ahead of the redraw.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													videoList.clear();
												}
											});
											handler.sendEmptyMessage(1);
										}
									});
									
								}
							});
					adialog.setButton2("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									adialog.cancel();
								}
							});
					adialog.show();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		// actExit is false while the page is visible, set in both onStart and onResume, and true
		// from onPause onward.
		DlMsgHandler.handler.actExit = false;
		super.onResume();
		// Reloads on every resume so deletions made elsewhere show up.
		initData();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onStart() {
		DlMsgHandler.handler.actExit = false;
		super.onStart();
	}

	@Override
	public void onPause() {
		DlMsgHandler.handler.actExit = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		DlMsgHandler.handler.actExit = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DlMsgHandler.handler.actExit = true;
		unregisterReceiver(deleteAllVideoReceiver);
		super.onDestroy();
	}
	
	class DelItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView list=(ListView)parent;
			// The tapped video is captured as final so the background task can still use it after
			// the dialog closes.
			final Video video=((Video)list.getItemAtPosition(position));
			final AlertDialog adialog = new AlertDialog.Builder(DownloadedActivity.this.getParent())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("确定删除？")
					.create();
			adialog.setButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							adialog.cancel();
							ExecuteUtils.getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									// Shows the parent tab's loading indicator, since this page
									// has none of its own.
									parentActivity.mHandler.sendEmptyMessage(4);
									// Every entry with a matching page URL is removed, so
									// duplicates go too. The iterator is needed to remove entries
									// while looping. The list backs the ListView, so this runs on
									// the UI thread, ahead of the redraw.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											for(Iterator<Video> it = videoList.iterator(); it.hasNext();){
												if(it.next().pageUrl.equals(video.pageUrl)){
													it.remove();
												}
											}
										}
									});
									// Files are deleted on the executor thread; the handler
									// message that follows then redraws the shortened list.
									VideoHandler.deleteDL(DownloadedActivity.this, video);
									handler.sendEmptyMessage(1);
								}
							});
						}
					});
			adialog.setButton2("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							adialog.cancel();
						}
					});
			adialog.show();
			
		}
		
	}
	
	
	class MyListener implements AdapterView.OnItemClickListener {

		 /**
		  * Set to the play handler at construction and swapped by setAdapterListener; every tap is
		  * forwarded to it, so it must not be null.
		  */
		 AdapterView.OnItemClickListener delegate = null;

		public MyListener(AdapterView.OnItemClickListener delegate) {
			super();
			this.delegate = delegate;
		}

		public void setAdapterListener(AdapterView.OnItemClickListener delegate){
			this.delegate = delegate;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			delegate.onItemClick(parent, view, position, id);

		}

	}
	
	
	@Override
	public void onBackPressed() {
		// Back is passed up to DownloadTab, which passes it on to the TabBar, so one back press is
		// handled at the top of the hierarchy.
		DownloadTab dt = (DownloadTab)getParent();
		if (dt != null) {
			DebugLog.d(TAG, "--dt.onBackPressed()--");
			dt.onBackPressed();
		} else {
			DebugLog.d(TAG, "--super.onBackPressed()--");
			super.onBackPressed();
		}
	}
}
