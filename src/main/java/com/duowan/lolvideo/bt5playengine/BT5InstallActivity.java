/*
 * Lets the user download and unpack the playback engine, then opens the player. A click creates a
 * T5Download, gives it to the shared engine manager and runs installAsync on a background thread
 * named BT5Install. mHandler, registered on the manager, turns message codes into progress and
 * status text. On success it starts BT5MediaPlayerActivity with the same playVideo extra. A
 * low-storage broadcast asks whether to go on, then resumes or stops the current download.
 * onDestroy unregisters the receiver, detaches the handler and stops any download.
 */
package com.duowan.lolvideo.bt5playengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.ui.XActivity;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.utils.CommDialogUtils;

/**
 * 播放引擎安装页：下载并解压引擎，装好后打开播放页
 */
public class BT5InstallActivity extends XActivity implements View.OnClickListener {
	private static final String TAG = BT5InstallActivity.class.getSimpleName();

	private Button installBtn;
	private View progressLayout;
	private ProgressBar dlProgressBar;
	private TextView dlProgress;
	private TextView dlStatus;

	private BT5PlayerEngineManager mEngineManager;
	private T5Download t5Download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nv_t5install_activity);
		((TextView) findViewById(R.id.msg)).setText(R.string.downEngineTips);
		installBtn = (Button) findViewById(R.id.installlib);
		progressLayout = findViewById(R.id.progress_layout);
		dlProgressBar = (ProgressBar) findViewById(R.id.dlProgressBar);
		dlProgress = (TextView) findViewById(R.id.dlProgress);
		dlStatus = (TextView) findViewById(R.id.dlStatus);
		// The progress area stays hidden until the first click on install.
		progressLayout.setVisibility(View.GONE);
		installBtn.setOnClickListener(this);

		// The manager is a shared instance, so this screen attaches its handler here and sets it
		// back to null in onDestroy.
		mEngineManager = BT5PlayerEngineManager.getInstance(this);
		mEngineManager.setHandler(mHandler);

		IntentFilter filter = new IntentFilter("com.duowan.lolvideo.T5_check_memory_Action");
		// From API 33 a receiver registered at run time can be flagged RECEIVER_NOT_EXPORTED,
		// which limits it to broadcasts from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(checkMemoryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(checkMemoryReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		// Disabling the button keeps a second install from starting. installFailed enables it
		// again, and success finishes the activity.
		installBtn.setEnabled(false);
		progressLayout.setVisibility(View.VISIBLE);
		dlProgressBar.setProgress(0);
		dlProgress.setText("");
		dlStatus.setText("准备下载..");

		// Each click makes a new T5Download, which the manager and the low-storage dialog both
		// use. The download is told its thread before that thread starts.
		t5Download = new T5Download();
		mEngineManager.setT5Download(t5Download);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// installAsync gets a null listener, so this screen learns of progress only
				// through the messages sent to mHandler.
				mEngineManager.installAsync(null);
			}
		}, "BT5Install");
		t5Download.setDownloadThread(thread);
		thread.start();
	}

	private void installFailed(String status) {
		dlStatus.setText(status);
		installBtn.setEnabled(true);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes handled: 1 progress, 2 download started, 3 unpacking, 4 installed, 5 unpack
			// failed, 6 download error, -1 error carrying text and an optional code, 10 stopped.
			// Every failure case enables the install button again.
			switch (msg.what) {
			case 1:
				long fileSize = msg.getData().getLong("fileSize");
				long downSize = msg.getData().getLong("downSize");
				dlProgressBar.setMax(100);
				// The percentage is computed in long before the cast. For example, 512000 of
				// 2048000 bytes gives 25. A file size of 0 shows 0 instead of dividing by zero.
				dlProgressBar.setProgress(fileSize > 0 ? (int) (downSize * 100 / fileSize) : 0);
				dlProgress.setText(StringUtils.getSizeDesc(downSize) + " / " + StringUtils.getSizeDesc(fileSize)
						+ "  " + StringUtils.getPercentDesc(downSize, fileSize));
				dlStatus.setText("下载中..");
				break;
			case 2:
				dlStatus.setText("开始下载..");
				break;
			case 3:
				dlStatus.setText("正在解压..");
				break;
			case 4:
				dlStatus.setText("安装完成");
				Intent intent = new Intent(BT5InstallActivity.this, BT5MediaPlayerActivity.class);
				// The playVideo extra this screen received is forwarded as it is, so the player
				// opens the same video. finish then takes the install page off the back stack.
				intent.putExtra("playVideo", getIntent().getSerializableExtra("playVideo"));
				startActivity(intent);
				finish();
				break;
			case 5:
				installFailed("解压失败，请重试");
				break;
			case 6:
				installFailed("下载出错，请重试");
				break;
			case -1:
				DebugLog.e(TAG, "LibDownUrl : " + msg.getData().getSerializable("LibDownUrl"));
				int errorCode = msg.getData().getInt("errorCode", -1);
				// Builds, for example, the error text followed by "(404)" and the retry text. The
				// default of -1 means no code was sent, and then the brackets are left out.
				installFailed(msg.getData().getString("error") + (errorCode != -1 ? "(" + errorCode + ")" : "") + "，请重试");
				break;
			case 10:
				installFailed("下载已停止");
				break;
			}
		}
	};

	/**
	 * 存储空间不足时询问是否继续下载
	 */
	private BroadcastReceiver checkMemoryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to true when the broadcast does not carry it.
			final boolean hasEnoughMemory = intent.getBooleanExtra("hasEnoughMemory", true);
			// The current download is captured now, so the dialog acts on the download that was
			// running when the broadcast arrived, even if t5Download is replaced later.
			final T5Download download = t5Download;
			CommDialogUtils.showCommDialogCallback(BT5InstallActivity.this, "继续下载", "停止下载", "存储空间不足，是否继续下载播放引擎？", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Result 1 resumes only when hasEnoughMemory is true. Result 1 without enough
					// memory, or result 2, stops the download and enables the button again with a
					// message that fits the case.
					if (msg.what == 1 && hasEnoughMemory) {
						download.resumeForCheckMemory();
					} else if (msg.what == 1 || msg.what == 2) {
						download.stop();
						installFailed(hasEnoughMemory ? "下载已停止" : "剩余空间不够，下载停止，请清理存储空间后重试");
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(checkMemoryReceiver);
		mEngineManager.setHandler(null);
		// A download still in progress is stopped as the screen goes away. The null check covers
		// the case where install was never clicked.
		if (t5Download != null) {
			t5Download.stop();
		}
	}
}
