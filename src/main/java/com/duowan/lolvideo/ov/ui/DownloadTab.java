/*
 * Shows the download manager page: an ActivityGroup whose radio tabs swap two child pages
 * (unfinished and finished downloads) into dlFrame by embedding the chosen child's decor view. The
 * header shows free storage and the total bytes of files in the download folder, which a
 * background thread measures and posts to mHandler as message 1. The clear-all button asks for
 * confirmation, then on an executor deletes every unfinished and finished video, broadcasts
 * ACTION_DELETEALLVIDEO so child pages reload, and posts message 2 to reset the used-size label.
 * mHandler is the shared UI-thread sink, and DownloadedActivity also posts message 4 to it to show
 * the loading indicator.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.utils.MemorySpaceCheck;
import com.duowan.lolvideo.widget.Loading;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DownloadTab extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = DownloadTab.class.getSimpleName();
	private RadioButton mDlingRB, mDledRB;
	private TextView mTitle, mDiskAll, mDiskUsed;
	private Button mClearAll;
	private RadioGroup mainTab;
	private RelativeLayout dlFrame;
	private LocalActivityManager localManager;
	/**
	 * Filled only by refreshVideoCacheSize: index 0 holds bytes of .tmp files and index 1 holds
	 * bytes of all other files.
	 */
	private long[] fileSize;
	private Loading mLoading;
	/**
	 * Broadcast after a clear-all; DownloadedActivity registers for it and reloads its list when
	 * it arrives.
	 */
	public final static String ACTION_DELETEALLVIDEO = "com.action.ACTION_DELETEALLVIDEO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_dl_list);
		mDlingRB = (RadioButton) findViewById(R.id.dlingRB);
		mDledRB = (RadioButton) findViewById(R.id.dledRB);
		mClearAll = (Button) findViewById(R.id.title_btn);
		mTitle = (TextView) findViewById(R.id.title_tv);
		mDiskAll = (TextView) findViewById(R.id.dltab_disk_all_tv);
		mDiskUsed = (TextView) findViewById(R.id.dltab_disk_used_tv);
		
		DebugLog.e(TAG, "-----onCreate()-----");
		mainTab = (RadioGroup) findViewById(R.id.dltab);
		mainTab.setOnCheckedChangeListener(this);
		mClearAll.setOnClickListener(onClickListener);
		dlFrame = (RelativeLayout) findViewById(R.id.dlFrame);
		localManager = getLocalActivityManager();
		// Created once and reused; mHandler shows it on message 4 and dismisses it on message 5.
		mLoading= new Loading(this);
		mLoading.setText("正在删除,请稍候...");

		// Checking the tab fires onCheckedChanged, which starts the downloading page, so a page is
		// embedded before the first resume.
		mainTab.check(R.id.dlingRB);
		
		// Returns at once; the sizes reach the labels later through message 1.
		refreshTitelVideoCacheSize();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View indexDecorView = null;
		switch (checkedId) {
		case R.id.dlingRB:
			MobclickAgent.onEvent(this, "DL_CLICK_TAB_DLING");
			Intent dlingIntent = new Intent(this, DownloadingActivity.class);
			// The id keys the child in localManager, so each tab always refers to one named child
			// page.
			Window dlingWindow = localManager.startActivity("dling", dlingIntent);
			indexDecorView = dlingWindow.getDecorView();
			break;
		case R.id.dledRB:
			MobclickAgent.onEvent(this, "DL_CLICK_TAB_DLED");
			Intent dledIntent = new Intent(this, DownloadedActivity.class);
			Window dledWindow = localManager.startActivity("dled", dledIntent);
			indexDecorView = dledWindow.getDecorView();
			break;
		}
		// clearCheck() reports -1, no page to show then
		if (indexDecorView == null) {
			return;
		}
		// The frame's own layout params are reused so the embedded page takes the frame's size;
		// removing the old views first keeps only one page visible.
		ViewGroup.LayoutParams layoutParams = dlFrame.getLayoutParams();
		dlFrame.removeAllViews();
		dlFrame.addView(indexDecorView, layoutParams);
	}
	
	/**
	 * Clearing first makes the click count as a change even when checkId is already checked, so
	 * the page is started and embedded again.
	 */
	public void setCheck(int checkId) {
		mainTab.clearCheck();
		findViewById(checkId).performClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A "video" extra means the page was opened for one video: the back button is shown and
		// the tab follows that video's status, so a finished download opens the downloaded tab.
		Video video = (Video) getIntent().getSerializableExtra("video");
		if (video != null) {
			View btnBack = findViewById(R.id.back);
			if (btnBack != null) {
				btnBack.setVisibility(View.VISIBLE);
			}
			if (DownloadProvider.getDLVideoStatus(video) == DownloadService.DL_FINISH) {
				mainTab.check(R.id.dledRB);
			} else {
				mainTab.check(R.id.dlingRB);
			}
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		// With no parent, as when started on its own, the default back handling runs instead of
		// the TabBar's.
		TabBar tb = (TabBar) getParent();
		if(tb!=null){
			DebugLog.d(TAG, "--tb.onBackPressed()--");
			tb.onBackPressed();
		}
		else {
			DebugLog.d(TAG, "--super.onBackPressed()--");
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Events whose action is 4 are consumed here and never reach the views; all other events
		// are dispatched normally.
		if (event.getAction() == 4) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void back(View view) {
		MobclickAgent.onEvent(this, "COMMON_BACKWARD");
		this.finish();
	}


	// 清空Cache
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final AlertDialog adialog = new AlertDialog.Builder(DownloadTab.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("确定清空"+"("+SysConfig.getDLSavePath()+File.separator+")全部视频文件吗(包括下载中和已经下载完成的)？")
					.create();
			adialog.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					adialog.cancel();
					ExecuteUtils.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							// The loading indicator is shown through the handler because this code
							// runs on an executor thread.
							mHandler.sendEmptyMessage(4);
							// Unfinished and finished videos are merged so a single deleteAllDL
							// call removes both kinds.
							ArrayList<Video> dlingVideos = (ArrayList<Video>) DownloadProvider.getNotFinishDlVideos();
							final ArrayList<Video> dledVideos = (ArrayList<Video>) DownloadProvider.getDlVideos(DownloadService.DL_FINISH);
							ArrayList<Video> deleteList = new ArrayList<Video>();
							deleteList.addAll(dlingVideos);
							deleteList.addAll(dledVideos);
							VideoHandler.deleteAllDL(DownloadTab.this,deleteList);
							// 删除通知其他一样
							Intent intent = new Intent(DownloadTab.ACTION_DELETEALLVIDEO);    
							sendBroadcast(intent);    
							// Message 2 sets the used size to zero without rescanning the folder,
							// though free space is read again.
							mHandler.sendEmptyMessage(2);
						}
					});
				}
			});
			adialog.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					adialog.cancel();
				}
			});
			adialog.show();
		}
	};

	/**
	 * Created on the UI thread, so each message is handled there: 4 shows the loading indicator, 5
	 * dismisses it, 3 starts a rescan, 1 shows the sizes carried in msg.obj, and 2 shows a used
	 * size of zero.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				mLoading.show();
				break;
			case 5:
				mLoading.dismiss();
				break;
			case 3:
				refreshTitelVideoCacheSize();
				break;
			case 1:
				long[] fileSizes = (long[])msg.obj;
				mDiskAll.setText(getResources().getString(R.string.disk_all) + "(" + StringUtils.getSizeDesc(MemorySpaceCheck.getAvailableSize()) + ")");
				// Used size is the sum of both slots, e.g. 3 MB of .tmp files plus 200 MB of
				// finished files shows 203 MB.
				mDiskUsed.setText(getResources().getString(R.string.disk_used)+"(" + StringUtils.getSizeDesc((fileSizes[0] +fileSizes[1])) + ")");
				break;
			case 2:
				mDiskAll.setText(getResources().getString(R.string.disk_all) + "(" + StringUtils.getSizeDesc(MemorySpaceCheck.getAvailableSize()) + ")");
				mDiskUsed.setText(getResources().getString(R.string.disk_used)+"(" + StringUtils.getSizeDesc((0l)) + ")");
				break;
			}
		}
	};
	/**
	 * 数据库中视频大小的统计，尚未实现，返回全零
	 */
	private long[] caculateDBVideoSize(String fullPath) {
		long[] fileSize = new long[2];
		return fileSize;
	}
	
	/**
	 * 统计本地（内外置sdcard）中正在下载和下载完成的视频大小
	 * 
	 * @param fullPath
	 */
	private long[] caculateLocalVideoSize(String fullPath) {
		long[] fileSize = new long[2];

		File dir = new File(fullPath);
		// A missing path, or a path to a plain file, yields {0, 0}.
		if (dir == null || !dir.isDirectory()) {
			return fileSize;
		}
		try {
			// If listFiles returns null the loop throws, and the catch returns whatever sums were
			// reached, here zeros.
			for (File f : dir.listFiles()) {
				if (!f.isDirectory()) {
					// Only files directly in the folder count, since subfolders are skipped; e.g.
					// a.tmp of 10 bytes and b.mp4 of 90 bytes give {10, 90}.
					if (f.getName().endsWith(".tmp")) {
						fileSize[0] += f.length();
					} else {
						fileSize[1] += f.length();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}
	private void refreshVideoCacheSize() {
		// Scans on the calling thread and keeps the result in the fileSize field.
		fileSize=caculateLocalVideoSize(SysConfig.getDLSavePath());
		mDlingRB.setText(getResources().getString(R.string.dling)+"("+StringUtils.getSizeDesc(fileSize[0])+")");
		mDledRB.setText(getResources().getString(R.string.dling)+"("+StringUtils.getSizeDesc(fileSize[1])+")");
	}
	
	private void refreshTitelVideoCacheSize(){
		// A new thread is used on each call, and the scan result travels as msg.obj so only the UI
		// thread touches the labels.
		Thread rThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				long[] fileSizes=caculateLocalVideoSize(SysConfig.getDLSavePath());
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = fileSizes;
				mHandler.sendMessage(msg);
			}
		});
		rThread.start();
	}
}
