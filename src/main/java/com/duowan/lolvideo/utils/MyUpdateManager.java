/*
 * Downloads an update APK behind a progress dialog and opens the system installer.
 * showDownloadDialog builds the dialog and a Handler on the calling thread, which must have a
 * Looper, then starts a worker thread that runs download. download posts percent messages, and the
 * worker ends with DOWN_OVER or DOWN_ERROR, which the Handler turns into the install or a toast.
 * Cancelling only sets interceptFlag, which the copy loop checks before each read.
 */
package com.duowan.lolvideo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.company.commlib.utils.Update;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.system.SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并安装
 */
public class MyUpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private static MyUpdateManager updateManager;

	/** 用户点了取消 */
	private volatile boolean interceptFlag;

	/**
	 * One lazily created shared instance, so every dialog shares a single interceptFlag.
	 */
	public static MyUpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new MyUpdateManager();
		}
		return updateManager;
	}

	/**
	 * 显示下载进度框，在后台线程把 update.getDownloadUrl() 下载为 SysConfig.getRootPath()/update.getApkName()，完成后打开安装界面
	 */
	public void showDownloadDialog(final Activity activity, final Update update) {
		View v = LayoutInflater.from(activity).inflate(R.layout.update_progress, null);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		final TextView progressText = (TextView) v.findViewById(R.id.update_progress_text);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("正在下载新版本").setView(v)
				.setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				}).create();
		final File apkFile = new File(SysConfig.getRootPath(), update.getApkName());
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					progressBar.setProgress(msg.arg1);
					progressText.setText(msg.arg1 + "%");
					break;
				case DOWN_OVER:
					dialog.dismiss();
					installApk(activity, apkFile);
					break;
				case DOWN_ERROR:
					dialog.dismiss();
					Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Reset before the worker starts, so a cancel from an earlier dialog does not stop this
		// download.
		interceptFlag = false;
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(update.getDownloadUrl(), apkFile, handler)) {
					handler.sendEmptyMessage(DOWN_OVER);
				} else if (!interceptFlag) {
					handler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}).start();
	}

	/**
	 * @return 下载完成返回true，失败或取消时删除文件并返回false
	 */
	private boolean download(String url, File apkFile, Handler handler) {
		InputStream is = null;
		OutputStream os = null;
		try {
			// Creates the root directory if needed before the file is opened.
			apkFile.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// This is -1 when the server sends no length, and progress then stays 0.
			int length = conn.getContentLength();
			is = conn.getInputStream();
			os = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			long count = 0;
			int lastProgress = -1;
			int n;
			while (!interceptFlag && (n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				count += n;
				// Example: 1048576 of 4194304 bytes gives 25; a message goes out only when the
				// whole percent changes.
				int progress = length > 0 ? (int) (count * 100 / length) : 0;
				if (progress != lastProgress) {
					lastProgress = progress;
					handler.sendMessage(handler.obtainMessage(DOWN_UPDATE, progress, 0));
				}
			}
			if (!interceptFlag) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
		}
		// Reached on cancel, failure and exception alike, so the partial APK is deleted in each
		// case.
		apkFile.delete();
		return false;
	}

	private void installApk(Activity activity, File apkFile) {
		// 内部存储的文件要让安装程序可读
		CommonUtil.execCommand(apkFile.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the package-archive MIME type sends the view intent to the system
		// installer, and NEW_TASK lets it start as its own task.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
