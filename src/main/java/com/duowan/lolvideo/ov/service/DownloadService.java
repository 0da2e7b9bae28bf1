/*
 * Runs video downloads in the background: other components start it with an intent whose "method"
 * extra names a command, and it keeps one Download per video in dlInfos, keyed by pageUrl. For
 * each segment, download() resolves a play URL through the Letv API or a site grabber and runs a
 * FileDownloader on its own thread. Progress and errors come back as messages to mDHandler on the
 * main thread, which persists state through DownloadProvider and updates the notification. It also
 * renames a finished temp file, then starts the next segment or marks the video done. Pages are
 * told through the shared DlMsgHandler.
 */
package com.duowan.lolvideo.ov.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.letvapi.LetvAPI;
import com.duowan.lolvideo.ov.domain.DlFile;
import com.duowan.lolvideo.ov.domain.Download;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.BroadcastExit;
import com.duowan.lolvideo.ov.handle.DlMsgHandler;
import com.duowan.lolvideo.ov.handle.NetworkCheck;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.FileUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.ui.nv.fragment.VideoSeg;
import com.duowan.lolvideo.ui.nv.fragment.VideoSegList;
import com.duowan.lolvideo.utils.MemorySpaceCheck;
import com.duowan.lolvideo.videoserver.domain.Provider;
import com.duowan.lolvideo.videoserver.sitegrab.VideosGet;
import com.welvelix.net.download.DownLoadException;
import com.welvelix.net.download.DownloadProgressListener;
import com.welvelix.net.download.DownloadStatesListener;
import com.welvelix.net.download.FileDownloader;
import com.welvelix.service.FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件下载服务
 */
@SuppressLint("NewApi")
public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Status codes stored through DownloadProvider and compared with Video.dlStatus; dl() chooses
	 * its branch from the stored value.
	 */
	public static final int DL_DEFAULT=-1;//默认的状态
	public static final int DL_ING = 0;// 正在下载
	public static final int DL_FINISH = 1;// 下载完毕
	public static final int DL_PAUSE = 2;// 暂停下载
	public static final int DL_ERROR = 3;// 下载出错
	public static final int DL_STOP = 4;// 停止下载
	
	/**
	 * Message type for mDHandler, not a status, although it has the same value 4 as DL_STOP.
	 */
	public static final int ERR_RETRY = 4;// 下载异常，重试
	

	/**
	 * Save directory taken from SysConfig in onCreate; onStartCommand ignores every command while
	 * it is null.
	 */
	protected File dir;
	/**
	 * Live downloads keyed by Video.pageUrl. The notification, resume and error paths all look the
	 * entry up here, and removing it turns later updates for that video into no-ops.
	 */
	protected Map<String, Download> dlInfos;
	protected NotificationManager nm;

	/**
	 * Shared handler that relays status to the pages; every send here except startDownload first
	 * checks that actExit is false.
	 */
	private DlMsgHandler dlmh = DlMsgHandler.handler;

	/**
	 * Keeps per-download resume records keyed by getDownloadKey, which is "provider_vid"; they are
	 * cleared after each finished segment and when a video is deleted.
	 */
	private FileService fileService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The exit receiver and the network receiver registered here are both unregistered in
		// onDestroy, so the two methods must stay paired.
		super.onCreate();
		DebugLog.d(TAG, "--------onCreate()------");
		dir = new File(SysConfig.getDLSavePath());
		dlInfos = new HashMap<String, Download>();
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
 
		fileService = new FileService(this);
		
		
		DownloadProvider.resetDLVideoPauseStatus();

		exitHandle();

		IntentFilter intentFilter = new IntentFilter(
				"com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION");
		registerReceiver(mNetworkChangeReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.d(TAG, "--------onStartCommand()------");
		if (dir != null && intent != null) {
			String method = intent.getStringExtra("method");
			Video video = (Video) intent.getSerializableExtra("video");

			if ("dl".equals(method)) {
				dl(video);
			} else if ("pause".equals(method)) {
				pauseDL(video);
			} else if ("stop".equals(method)) {
				stopDL(video);
			} else if ("stopService".equals(method)) {
				stopSelf();
			} else if ("networkChange".equals(method)) {
				// The network-change message is sent only when at least one download is not waiting. An
				// empty map counts as all paused.
				if (!isAllPause()) {
					dlmh.sendEmptyMessage(DlMsgHandler.TYPE_NETWORK_CHANGE);
				}
			} else if ("checkDLStatus".equals(method)) {
				// nothing to do for a status check
			} else if("stopAll".equals(method)) {
				// Bulk commands carry an ArrayList<Video> under "videoList" instead of a single
				// video.
				ArrayList<Video> videoList = (ArrayList<Video>) intent
						.getSerializableExtra("videoList");
				stopAllDL(videoList);
			} else if("deleteDL".equals(method)) {
				deleteDL(video);
			} else if ("deleteAllDL".equals(method)) {
				ArrayList<Video> videoList = (ArrayList<Video>) intent
						.getSerializableExtra("videoList");
				deleteAllDL(videoList);
			} else if ("stopCheckMemory".equals(method)) {
				// A memory-check stop is handled as an ordinary stop, so the entry is dropped and
				// the stored status becomes DL_PAUSE.
				stopDL(video);
			} else if ("resumeCheckMemory".equals(method)) {
				// Releases a worker that is blocked in the memory check; unlike "dl", it never
				// creates a new entry.
				resumeDLForCheckMemory(video);
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isAllPause() {
		// Relies on Download.isWaiting for the paused state of each entry.
		for (Download d : dlInfos.values()) {
			if (!d.isWaiting()) {
				return false;
			}
		}
		return true;
	}

	private void dl(Video video) {
		// Branches on the stored status. DL_FINISH (1) only reports success. DL_ERROR, DL_PAUSE or
		// DL_ING (3, 2, 0) are rewritten to DL_ING and resumed. Any other value, such as
		// DL_DEFAULT (-1) for a video not yet recorded, adds a new record first. For example, a
		// paused video with status 2 is set to 0 and then passed to resumeDL.
		int dlStatus = DownloadProvider.getDLVideoStatus(video);

		DebugLog.d(TAG, "--dl dlStatus-" + dlStatus);
		if (dlStatus == DownloadService.DL_FINISH) {
			boardcastFinish(video, true);
			showTips("该视频已下载完毕.");
		} else if (dlStatus == DownloadService.DL_ERROR
				|| dlStatus == DownloadService.DL_PAUSE
				|| dlStatus == DownloadService.DL_ING) {

			DownloadProvider.setDLVideoStatus(video, DownloadService.DL_ING);
			resumeDL(video);
		} else {

			DownloadProvider.addDLVideo(video, DownloadService.DL_ING);
			resumeDL(video);
		}

	}

	private void newDL(final Video video) {
		// Builds the entry for a video. nextIndex comes from the 1-based dlOrder, so dlOrder 3
		// gives nextIndex 2. The segment list is null unless the video has vidsInfo.
		Download dl = new Download();
		dl.nextIndex = 0;
		dl.nf = newNotification(video);
		dl.video = video;
		dl.nextIndex = video.dlOrder - 1;
		//解析出视频片段列表
		dl.videoSegList = initVideoSegData(video);
		// The entry must be in the map before download() runs, because getNf and mDHandler find
		// the notification and state through it.
		dlInfos.put(video.pageUrl, dl);
		
		// 打开任务列表页的PendingIntent
		Intent target = null;
		// Tapping the notification opens the TabBar activity on its download tab, with the video
		// attached.
		try {
			target = new Intent(this,
					 Class.forName("com.duowan.lolvideo.ov.ui.TabBar"));
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}
		target.setAction(Intent.ACTION_MAIN);// Intent的action
		target.addCategory(Intent.CATEGORY_LAUNCHER);// Intent的category
		target.putExtra("video", video);
		target.putExtra("download", "DownloadTab");
		target.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// The request code is the current time cut to an int, so each download gets its own
		// PendingIntent instead of sharing one whose extras would be overwritten.
		dl.nf.contentIntent = PendingIntent.getActivity(this,
				(int) System.currentTimeMillis(), target,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// When no further segment can be downloaded, no thread is started: dlError marks the video
		// DL_ERROR, tells the pages and drops the entry, so a later "dl" tries newDL again.
		if (dl.canDownloadWithVideoSeg()) {
				showTips("视频下载开始...");
				
				// Every notify and cancel in this class uses the pair (pageUrl, -1), so each video
				// has exactly one notification slot.
				nm.notify(video.pageUrl, -1, dl.nf);
				download(dl, dir);
		}else {
			dlError(video);
		}
		

	}

	private void resumeDL(Video video) {
 
		Download dl = dlInfos.get(video.pageUrl);
		if (dl == null) {
			DebugLog.d(TAG, "--resumeDL() dl is null, newDL()-");
			newDL(video);
		} else {
			DebugLog.d(TAG, "--resumeDL() dl is not null, dl.resume()-");
			updateDesc(video, "下载中..");
			dl.resume();
		}
	}

	private void pauseDL(Video video) {
		// The text update runs before the lookup, so it is skipped when there is no entry. A
		// missing entry is created through newDL, which starts it, and is then paused at once.
		updateDesc(video, "暂停下载");
		Download dl = dlInfos.get(video.pageUrl);
		if (dl == null) {
			DebugLog.e(TAG, "-------pauseDL()--(dl == null )---");
			newDL(video);
			dl = dlInfos.get(video.pageUrl);
		}
		dl.pause();

		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
	}

	private void stopDL(Video video) {
		// Pauses before stopping the entry, then forgets it and removes its notification. The
		// stored status becomes DL_PAUSE, not DL_STOP, so a later "dl" takes the resume branch.
		DebugLog.e(TAG, "stopDL : " + video.pageUrl);
		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			dl.pause();
			dl.stop();
			dlInfos.remove(video.pageUrl);
			nm.cancel(video.pageUrl, -1);
		}

		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
	}
	
	private void stopAllDL(ArrayList<Video> videoList) {
		// Applies the same stop to each listed video. The status is written even for videos that
		// have no live entry.
		DebugLog.e(TAG, "stopAllDL : " + videoList.size());
		
		for (Video video : videoList) {
			Download dl = dlInfos.get(video.pageUrl);
			if (dl != null) {
				DebugLog.e(TAG, "stop thread : " + video.pageUrl);
				dl.pause();
				dl.stop();
				dlInfos.remove(video.pageUrl);
				nm.cancel(video.pageUrl, -1);
			}

			DownloadProvider.setDLVideoStatus(video, DownloadService.DL_PAUSE);
		}

	}
	
	private void deleteDL(Video video) {
 		// Stops the live entry if there is one, then deletes the video's stored record and its
 		// resume data, and tells the pages through TYPE_DL_STATUS_STOP.
 		DebugLog.e(TAG, "stopDL : " + video.pageUrl);
		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			dl.pause();
			dl.stop();
			dlInfos.remove(video.pageUrl);
			nm.cancel(video.pageUrl, -1);
		}

		List<String> pageUrls = new ArrayList<String>();
		pageUrls.add(video.pageUrl);
		DownloadProvider.removeDlVideoByPageUrl(pageUrls);
		fileService.deleteWithDownKey(this.getDownloadKey(video));
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.what = DlMsgHandler.TYPE_DL_STATUS_STOP;
			dlmh.sendMessage(msg);
		}
	}
	
	private void deleteAllDL(ArrayList<Video> videoList) {
		// Only the listed videos are stopped, but every stored record, every resume record and
		// every file under the save path is then deleted, whether or not it was in the list.
		DebugLog.e(TAG, "stopAllDL : " + videoList.size());
		
		for (Video video : videoList) {
			Download dl = dlInfos.get(video.pageUrl);
			if (dl != null) {
				DebugLog.e(TAG, "stop thread : " + video.pageUrl);
				dl.pause();
				dl.stop();
				dlInfos.remove(video.pageUrl);
				nm.cancel(video.pageUrl, -1);
			}
		}
		
		DownloadProvider.removeAllDownloadVideos();
		fileService.deleteAllDownloadMsg();
		FileUtils.deleteAllFileWithPath(SysConfig.getDLSavePath());
		
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.what = DlMsgHandler.TYPE_DL_STATUS_STOP_ALL;
			dlmh.sendMessage(msg);
		}
	}

	private void resumeDLForCheckMemory(Video video) {

		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			DebugLog.d(TAG, "--resumeDL() dl is not null, dl.resume()-");
			updateDesc(video, "下载中..");
			dl.resumeForCheckMemory();
		}
	}

	private void dlError(Video video) {
		// The failure text is set before the entry is removed, because updateDesc finds the
		// notification through dlInfos.
		boardcastFinish(video, false);
		updateDesc(video, "失败");
		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			dl.stop();
			dlInfos.remove(video.pageUrl);
		}

		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_ERROR);
	}
	
	private void dlErrorStop(Video video) {
		// Unlike dlError, this keeps the entry and its notification, so retryDownloadWhenError can
		// reuse the same Download and loader.
		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			dl.stop();
		}

		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_ERROR);
	}

	private void dlError404(Video video) {
		// Same steps as dlError; only the text differs, asking the user to download again.
		boardcastFinish(video, false);
		updateDesc(video, "下载异常，请重新下载");
		Download dl = dlInfos.get(video.pageUrl);
		if (dl != null) {
			dl.stop();
			dlInfos.remove(video.pageUrl);
		}

		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_ERROR);
	}

	private Notification newNotification(Video video) {
		// Starts with a 0/0 progress bar and zero sizes; updateProgress fills in real values
		// later.
		Notification nf = new Notification(R.drawable.icon_download_hover,
				"正在下载视频", System.currentTimeMillis()); // 第一个参数为图标,第二个参数为状态栏时显示的消息
		nf.icon = R.drawable.icon_download_hover;// 所在状态栏的图标
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		nf.contentView = new RemoteViews(getPackageName(),
				R.layout.ov_dl_notification);
		nf.contentView.setTextViewText(R.id.nfTextView, video.title);

		nf.contentView.setProgressBar(R.id.nfProgressBar, 0, 0, false);
		nf.contentView.setTextViewText(
				R.id.nfProgress,
				StringUtils.getSizeDesc(0L) + " / " + StringUtils.getSizeDesc(0L)
						+ "  " + StringUtils.getPercentDesc(0L, 0L));
		nf.contentView.setTextViewText(R.id.nfStatus, "开始下载..");

		return nf;
	}

	private void updateDesc(Video video, String str) {
		// Does nothing, not even the toast, when the video has no live entry.
		Notification nf = getNf(video);
		if (nf != null) {
			nf.contentView.setTextViewText(R.id.nfStatus, str);
			nm.notify(video.pageUrl, -1, nf);
			showTips(video.title + " " + str);
		}
	}

	private void updateProgress(Video video, int order, long length, long size) {
		// The bar's max is the file length and its progress is the bytes done, both cast to int.
		// For example, 5 MB of a 20 MB segment shows a quarter-full bar with a "5MB / 20MB" style
		// text and its percent.
		Notification nf = getNf(video);
		if (nf != null) {
			nf.contentView.setTextViewText(R.id.nfTextView,
					getOrderTitleForSeg(video, order));
			nf.contentView.setProgressBar(R.id.nfProgressBar,
					(int) length, (int) size,
					false);
			nf.contentView.setTextViewText(
					R.id.nfProgress,
					StringUtils.getSizeDesc(size) + " / "
							+ StringUtils.getSizeDesc(length) + "  "
							+ StringUtils.getPercentDesc(size, length));
			nf.contentView.setTextViewText(R.id.nfStatus, "下载中..");

			nm.notify(video.pageUrl, -1, nf);
		}
	}

	private void showTips(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public String getOrderTitle(Video video, int order) {
		// Adds a part prefix only when there are two or more URLs. For example, order 2 with three
		// URLs gives "(2/3)" followed by the title, and a single URL gives just the title.
		return ((video.url != null) && (video.url.length >= 2)) ? "(" + order
				+ "/" + video.url.length + ")" + video.title : video.title;
	}

	public String getOrderTitleForSeg(Video video, int order) {
		// Same prefix rule, but counted from videoSegTotalNum and applied only when vidsInfo is
		// present.
		return ((video.vidsInfo != null) && (video.videoSegTotalNum >= 2)) ? "("
				+ order + "/" + video.videoSegTotalNum + ")" + video.title
				: video.title;
	}

	private Notification getNf(Video video) {
		Download dl = dlInfos.get(video.pageUrl);
		if (dl == null) {
			return null;
		} else {
			return dl.nf;
		}
	}

	private void dlDone(Video video) {
		// The order matters: the text is updated while the entry still exists, the status is
		// persisted, and only then is the entry dropped.
		boardcastFinish(video, true);
		updateDesc(video, "下载完毕");
		DownloadProvider.setDLVideoStatus(video, DownloadService.DL_FINISH);
		DownloadProvider.resetDLedVideoSize(video);
		dlInfos.remove(video.pageUrl);
	}

	private void boardcast(Video video, int order, long length, long size) {
		// Sends a progress update to the pages; the title carries the segment prefix, so pages can
		// show which part is running.
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.what = DlMsgHandler.TYPE_DL_PROGRESS;
			msg.getData().putString("pageUrl", video.pageUrl);
			msg.getData().putLong("length", length);
			msg.getData().putLong("size", size);
			msg.getData().putString("title", getOrderTitleForSeg(video, order));
			dlmh.sendMessage(msg);
		}
	}
	
	private void boardcastStatus(String pageUrl,int status) {
		// The status value itself becomes the message type, with only the pageUrl attached.
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.what = status;
			msg.getData().putString("pageUrl", pageUrl);
 			dlmh.sendMessage(msg);
		}
	}

	private void boardcastFinishSingle(Video video, int order, long length,
			long size) {
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.getData().putString("pageUrl", video.pageUrl);
			msg.getData().putLong("length", length);
			msg.getData().putLong("size", size);
			msg.getData().putString("title",
					getOrderTitleForSeg(video, order + 1));
			msg.what = DlMsgHandler.TYPE_DL_FINISH_SINGLE;
			dlmh.sendMessage(msg);
		}
	}

	private void boardcastFinish(Video video, boolean isSuccess) {
		if (dlmh != null && !dlmh.actExit) {
			Message msg = dlmh.obtainMessage();
			msg.getData().putString("pageUrl", video.pageUrl);
			msg.what = isSuccess ? DlMsgHandler.TYPE_DL_FINISH : DlMsgHandler.TYPE_DL_FAILED;
			dlmh.sendMessage(msg);
		}
	}

	/**
	 * Main-thread hub for worker results. Type 1 carries progress or a finished file, -1 a
	 * failure, ERR_RETRY a loader to retry, and 1000 a changed URL. Type 10, sent when a worker is
	 * interrupted, matches no case and is dropped.
	 */
	private Handler mDHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DlFile file = (DlFile) msg.getData().getSerializable("file");
				Video video = (Video) msg.getData().getSerializable("video");
				boolean localExisit = msg.getData().getBoolean("localExisit",
						false);
				boolean isNotifyUI = msg.getData().getBoolean("isNotifyUI",
						false);
				Download dl = dlInfos.get(video.pageUrl);
				if (dl != null) {
					// A file found already complete on disk must still pass, so that the chain of
					// segments moves on even while the entry is paused.
					if (!localExisit && dl.isWaiting()) {//如果本地文件存在,需要执行更新进度信息
						DebugLog.e(TAG,
								"---dl.isWaiting()---" + dl.isWaiting());
						break;
					}

					boardcast(video, dl.getOrder(), file.length, file.size);

					if (isNotifyUI) {
						updateProgress(video, dl.getOrder(), file.length,
								file.size);
					}

					// 断点使用
					DownloadProvider.addVideoFile(video, file, false);
					// A segment counts as done once the bytes received reach the reported length.
					// The saved name is built from dl.getOrder() - 1.
					if (file.size >= file.length) {
						String tmpFileFullPath = DownloadService
								.getFilePath(file.tempFileName);
						String saveFileName = DownloadService.getMd5FileName(
								video, (dl.getOrder() - 1));
						String saveFileFullPath = DownloadService
								.getFilePath(saveFileName);

						DebugLog.e(TAG, "下载完成，tmpFileFullPath："
								+ tmpFileFullPath);
						DebugLog.e(TAG, "下载完成，准备修改文件名："
								+ tmpFileFullPath + "->" + saveFileFullPath);
						// 下载完成修改文件名
						dl.addFile(saveFileFullPath);
						if (DownloadService.reNameFile(tmpFileFullPath,
								saveFileFullPath)) {
							DebugLog.e(TAG, "下载完成，修改文件名成功：" + tmpFileFullPath
									+ "->" + saveFileFullPath);
							file.fileName = saveFileName;
							// 下载完成更新数据库的缓存文件名
							DownloadProvider.addVideoFile(video, file, true);
						}

		                // The resume key is per video, not per segment, so it is cleared here;
		                // otherwise the next segment would start from this one's record.
		                fileService.deleteWithDownKey(getDownloadKey(video));
						if (dl.canDownloadWithVideoSeg()) {
							download(dl, dir);
						} else {
							dlDone(video);
						}
					}
				}
				break;
			case -1:
				// A 404 goes through errorHandler to dlError404; any other failure, including URL
				// lookup failures, goes to dlError.
				video = (Video) msg.getData().getSerializable("video");
				DebugLog.e(TAG,"errorCode : " + msg.getData().getInt("errorCode", -1));
				if (msg.getData().getInt("errorCode", -1) == 404) {
					Message errorMsg = errorHandler.obtainMessage();
					errorMsg.what = -1;
					errorMsg.getData().putSerializable("video", video);
					errorHandler.sendMessage(errorMsg);
				}else {
					dlError(video);
				}
				break;
				
			case ERR_RETRY:
				DebugLog.e(TAG,"ERR_RETRY : 4");
				// The FileDownloader arrives serialized in the bundle. Its Download supplies the
				// video, whose status is set to DL_ERROR while the entry is kept for the retry.
				FileDownloader loader = (FileDownloader) msg.getData().getSerializable(
						"fileDownloader");
				dlErrorStop(loader.getDownload().video);
				retryDownloadWhenError(loader ,loader.getDownload());
				break;
			case 1000:
				// Shows a toast when retryDownloadWhenError has switched the loader to a new URL.
				showTips("地址发生改变，尝试重新加载");
				DebugLog.e(TAG, "=====地址发生改变，尝试重新加载====");
				break;
			}

		}
	};
	
	/**
	 * Second hop for failures: -1 is the 404 path and -2 the generic one.
	 */
	private Handler errorHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Video video = (Video) msg.getData().getSerializable("video");
				dlError404(video);
				break;
			case -2:
				video = (Video) msg.getData().getSerializable("video");
				dlError(video);

				break;
			}

		}
	};

	public static boolean reNameFile(String oldFileName, String newFileName) {
		// File.renameTo reports failure by returning false rather than throwing, and the caller
		// only checks that result.
		File f = new File(oldFileName);
		return f.renameTo(new File(newFileName));
	}

	private String getDownloadKey(Video mVideo) {

		return mVideo != null ? mVideo.videoProvider + "_" + mVideo.vid : null;
	}

	private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION")) {
				// Returns early while a non-3G connection is up, so only a switch to 3G or a loss
				// of connection pauses downloads.
				if ((dlInfos == null)
						|| (!ListenNetStateService.is3GConnected && ListenNetStateService.isContected)) {
					return;
				}

				Iterator<Download> iterator = dlInfos.values().iterator();

				while (iterator.hasNext()) {
					Download download = iterator.next();

					DebugLog.d(TAG, "pauseDL dlStatus "
							+ download.video.dlStatus);

					// pauseDL with an existing entry does not change the map, so pausing inside
					// this iteration does not disturb the iterator.
					if (download.video.dlStatus == DownloadService.DL_ING
							|| download.video.dlStatus == DownloadService.DL_PAUSE) {
						DebugLog.d(TAG, "pauseDL vid " + download.video.vid);
						DebugLog.d(TAG, "pauseDL title " + download.video.title);

						pauseDL(download.video);
					}
				}
			}
		}
	};

	private void download(final Download dl, final File dir) {
		// Both names come from the current order before the next segment is taken. For sub 2 they
		// are the pageUrl's MD5 followed by "-2" and "-2.tmp".
		final String fileName = getMd5FileName(dl.video, dl.getOrder());
		final String tempFileName = getMd5TempFileName(dl.video, dl.getOrder());
		dl.getOrder();
		VideoSeg videoSeg = dl.getNextVideoSeg();
		// The resolvers fall back to the video's own ids when this is null.
		dl.setCurrentVideoSeg(videoSeg);//非有效数据时,videoSeg默认是null
		
		dl.downloadKey = getDownloadKey(dl.video);
		
		DebugLog.e(TAG, "dl.downloadKey : " + dl.downloadKey);
		DebugLog.e(TAG, "fileName: " + fileName);
		// A file already recorded as done is not fetched again. A synthetic type-1 message with
		// size equal to length and localExisit set makes mDHandler treat it as finished and move
		// on.
		if (DownloadProvider.checkDlFileDone(fileName)) {
			DebugLog.e(TAG, "fileName: " + fileName);
			File lfile = new File(DownloadService.getFilePath(fileName));
			Message msg = new Message();
			msg.what = 1;
			DlFile file = new DlFile();
			file.size = lfile.length();
			file.length = lfile.length();
			file.tempFileName = fileName;
			msg.getData().putBoolean("localExisit", true);
			msg.getData().putSerializable("file", file);
			msg.getData().putSerializable("video", dl.video);
			mDHandler.sendMessage(msg);

		} else {
			// The same shortcut applies when a complete file is on disk but has no database
			// record.
			File checkFile = DownloadProvider
					.checkDlFileDoneButNoDatabaseInfo(fileName);
			if (checkFile != null) {
				Message msg = new Message();
				msg.what = 1;
				DlFile file = new DlFile();
				file.size = checkFile.length();
				file.length = checkFile.length();
				file.tempFileName = fileName;
				msg.getData().putBoolean("localExisit", true);
				msg.getData().putSerializable("file", file);
				msg.getData().putSerializable("video", dl.video);
				mDHandler.sendMessage(msg);
			} else {

				// The callback runs on the resolver's thread (the main thread for Letv, an
				// executor thread for web lookups) and always starts a separate "FileDownloader"
				// thread.
				LoadURLCallBack loadURLCallBack = new LoadURLCallBack() {
					@Override
					public void LoadURLSuccess(final String url) {
						Thread dThread = new Thread(new Runnable() {
							@Override
							public void run() {
								int downloadThreadNum = 1;// 单线程下载
								try {
									final FileDownloader loader = new FileDownloader(DownloadService.this,
											dl.downloadKey,// 存储记录唯一化
											url, tempFileName, dir,
											downloadThreadNum);

									// The loader shares the entry's pause lock, so dl.pause() and
									// dl.resume() control this thread.
									loader.setLock(dl.dlLock);
									loader.setDownloadStatesListener(downloadStatesListener);
									loader.setDownload(dl);

									final long length = loader
											.getFileSize();
									System.out.println("----LoadURLSuccess--- "
											+ length);

									// When free space is low for this file length, a check_memory
									// broadcast is sent and this worker blocks in waitDL until
									// released. The download runs afterwards only if isPause has
									// been cleared.
									boolean hasEnoughMemory = MemorySpaceCheck
											.hasEnoughMemoryLTPercentCompareMinSize(
													length,
													10);
									if (!hasEnoughMemory) {
										Intent intent = new Intent();
										intent.putExtra("video", dl.video);
										intent.putExtra(
												"hasEnoughMemory",
												MemorySpaceCheck
														.hasEnoughMemoryLTPercent(length));
										intent.setAction("com.duowan.lolvideo.check_memory_Action");
										DownloadService.this
												.sendBroadcast(intent);

										dl.dlLockForCheckMemory.isPause = true;
										dl.dlLockForCheckMemory.waitDL();
									}

									if (!dl.dlLockForCheckMemory.isPause) {

										loader.download(new DownloadProgressListener() {
											@Override
											public void onDownloadSize(long size) {
												Message msg = new Message();
												msg.what = 1;
												DlFile file = new DlFile();
												file.size = size;
												file.length = length;
												file.tempFileName = loader
														.fileName();
												msg.getData().putSerializable(
														"file", file);
												msg.getData().putSerializable("video", dl.video);
												
												long  lastTime =  loader
														.getNotifyUIupdateTimeStamp();
												long  currentTime = System.currentTimeMillis();
												DebugLog.e(TAG, "currentTime-lastTime : "+(currentTime - lastTime));
												// Every chunk is sent for broadcast and persistence,
												// but the notification is redrawn at most every 3
												// seconds or on completion. For example, with the
												// last redraw at 10,000 ms and now 13,500 ms, the
												// gap of 3,500 ms exceeds 3,000 and triggers a
												// redraw.
												if (((currentTime - lastTime) > 3000) || (file.size >= file.length)) {
													msg.getData().putBoolean("isNotifyUI",true);
													loader.setNotifyUIupdateTimeStamp(currentTime);
												}

												mDHandler.sendMessage(msg);
											}
										});
									}

								} catch (Exception e) {
									e.printStackTrace();
									DebugLog.e(TAG, "--Exception---"
											+ e.toString());
									Message msg = new Message();
									msg.what = -1;
									msg.getData().putSerializable("video",
											dl.video);
									msg.getData().putString("error", "下载失败");
									// Interruption becomes type 10, which mDHandler ignores. A
									// DownLoadException passes its code on, so a 404 reaches
									// dlError404.
									if (e instanceof InterruptedException) {
										DebugLog.e(TAG,"--e instanceof InterruptedException---");
										msg.what = 10;
									}else if (e instanceof DownLoadException) {
										msg.getData().putInt("errorCode", ((DownLoadException)e).getErrorCode());
									}
 
									mDHandler.sendMessage(msg);
								}

							}

						}, "FileDownloader");

						// The thread is stored on the entry before it starts.
						dl.setDownloadThread(dThread);
						dThread.start();

					}
				};

				// Letv videos, or any with videoServer 1, resolve through the Letv API;
				// videoServer 2 uses the site grabber. Any other value starts no lookup.
				if (dl.video.videoServer == 1
						|| dl.video.videoProvider.equals(Provider.LETV.name())) {
					checkNetworkVideoFromLetvServer(dl, loadURLCallBack);

				} else if (dl.video.videoServer == 2) {
					checkNetworkVideoFromWebServer(dl, loadURLCallBack);
				}
			}
		}
	}

	public static String getFilePath(String filename) {
		// Joins the configured save path and the file name.
		return SysConfig.getDLSavePath() + File.separator + filename;
	}

	public static String getMd5FileName(Video v, int sub) {
		return StringUtils.getMd5Str(v.pageUrl) + "-" + sub;
	}

	public static String getMd5TempFileName(Video v, int sub) {
		return StringUtils.getMd5Str(v.pageUrl) + "-" + sub + ".tmp";
	}

	@Override
	public void onDestroy() {
		DownloadProvider.resetDLVideoPauseStatus();
		for (Map.Entry<String, Download> e : dlInfos.entrySet()) {
			e.getValue().pause();
		}
		if (nm != null) {
			nm.cancelAll();
		}
		unregisterReceiver(broadcastExit);
		unregisterReceiver(mNetworkChangeReceiver);

		super.onDestroy();
	}

	/**
	 * Handles the "exit" broadcast registered by exitHandle.
	 */
	private BroadcastReceiver broadcastExit = new BroadcastExit(this);

	private void exitHandle() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit");
		registerReceiver(broadcastExit, filter);

	}


	public void checkNetworkVideoFromLetvServer(final Download dl,
			final LoadURLCallBack callback) {
		// This handler is created on the calling thread, so when it is called from the main thread
		// the callback and toasts run there. Message 1 carries the URL in obj, and any other type
		// becomes a -1 failure for mDHandler.
		Handler retHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(DownloadService.this,
							"视频地址获取成功，准备下载！", Toast.LENGTH_SHORT).show();
					String playUrl = msg.obj.toString();
					if (callback != null) {
						callback.LoadURLSuccess(playUrl);
					}
					break;
				default:
					Toast.makeText(DownloadService.this, "获取播放地址失败！",
							Toast.LENGTH_SHORT).show();
					Message emsg = new Message();
					emsg.what = -1;
					emsg.getData().putSerializable("video", dl.video);
					emsg.getData().putString("error", "下载失败");
					mDHandler.sendMessage(emsg);
					break;
				}
			}
		};

		String videoUnique = null;
		// Uses the current segment's videoUnique when there is one, and the video's own otherwise.
		if (dl.getCurrentVideoSeg() != null) {
			videoUnique = dl.getCurrentVideoSeg().getVideoUnique();
		} else {
			videoUnique = dl.video.videoUnique;
		}
		DebugLog.e(TAG, "dl.video.videoUnique : " + videoUnique);
		LetvAPI.getVideoPlayUrlByVU(videoUnique, retHandler);
	}

	public void checkNetworkVideoFromWebServer(final Download dl,
			final LoadURLCallBack callback) {
		final Handler loadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The callback has already started the worker before message 1 arrives, so this
				// only shows a toast with an "(order/total)" prefix when there are several
				// segments.
				if (msg.what == 1) {
					String segIndex = "";
					if (dl.video.videoSegTotalNum > 1) {
						segIndex = "(" + (dl.getOrder()) + "/"
								+ dl.video.videoSegTotalNum + ")";
					}
					Toast.makeText(DownloadService.this,
							segIndex + "视频地址获取成功，准备下载！",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					Toast.makeText(DownloadService.this, "找不到该视频数据！",
							Toast.LENGTH_SHORT).show();
					Message emsg = new Message();
					emsg.what = -1;
					emsg.getData().putSerializable("video", dl.video);
					emsg.getData().putString("error", "下载失败");
					mDHandler.sendMessage(emsg);
				} else if (msg.what == 2) {
					Toast.makeText(DownloadService.this, "vids为空，加载数据遇到问题，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 100) {
					// loading started, nothing to show
				} else if (msg.what == 101) {
					Toast.makeText(DownloadService.this, "加载数据遇到问题，请稍后再试",
							Toast.LENGTH_SHORT).show();
					Message emsg = new Message();
					emsg.what = -1;
					emsg.getData().putSerializable("video", dl.video);
					emsg.getData().putString("error", "下载失败");
					mDHandler.sendMessage(emsg);
				}

			}

		};

		final Runnable getUrlRunner = new Runnable() {
			@Override
			public void run() {
				// Runs on the HTTP executor. An empty URL is reported as message 0, which becomes
				// a failure. Otherwise the callback runs on this thread first and message 1 is
				// sent after it.
				loadHandler.sendEmptyMessage(100);
				String downUrl = null;
				if (dl.getCurrentVideoSeg() != null) {
					DebugLog.d(
							TAG,
							"mCurrentVideoSeg.getVideoProvider(): "
									+ dl.getCurrentVideoSeg()
											.getVideoProvider());
					DebugLog.d(TAG,
							"mCurrentVideoSeg.getVid(): "
									+ dl.getCurrentVideoSeg().getVid());
					DebugLog.d(
							TAG,
							"mCurrentVideoSeg.getVideoSegIndex(): "
									+ dl.getCurrentVideoSeg()
											.getVideoSegIndex());
					downUrl = VideosGet.getVideoUrls(dl.getCurrentVideoSeg()
							.getVideoProvider(), dl.getCurrentVideoSeg()
							.getVid(), dl.getCurrentVideoSeg()
							.getVideoSegIndex());
				} else {
					downUrl = VideosGet.getVideoUrls(dl.video.videoProvider,
							dl.video.vid, 0);
				}

				if (StringUtils.isEmpty(downUrl)) {
					loadHandler.sendEmptyMessage(0);
				} else {
					DebugLog.i(TAG, "---checkNetworkVideoFromWebServer---currVideoSeg:  "+dl.getOrder());
					DebugLog.i(TAG, "---checkNetworkVideoFromWebServer---downUrl:  "+downUrl);
					callback.LoadURLSuccess(downUrl);
					loadHandler.sendEmptyMessage(1);
				}
			}
		};

		if (dl.video.vidsInfo != null) {
			// When checkNetwork returns false, no lookup is started and nothing is reported.
			if (checkNetwork()) {
				ExecuteUtils.getHttpExecutor().execute(new Runnable() {
					@Override
					public void run() {
						getUrlRunner.run();
					}
				});
			}

		} else {
			loadHandler.sendEmptyMessage(2);
		}

	}
	
	public boolean checkNetwork() {
		return NetworkCheck
				.showNetworkTips(DownloadService.this);
	}
	
	public VideoSegList initVideoSegData(Video video) {
		// Returns null unless the video has vidsInfo and at least one segment, which makes the
		// resolvers use the whole-video ids.
		VideoSegList mVideoSegList = null;
		// 初始化videoSeg分段视频片段列表数据
		if (video.vidsInfo != null && video.videoSegTotalNum > 0) {
			mVideoSegList = VideoSegList
					.parseVidsInfo(video);
		}
		return mVideoSegList;
	}

	/**
	 * Receives the resolved play URL; both resolvers call it only on success.
	 */
	interface LoadURLCallBack {
		void LoadURLSuccess(String url);
	}

	
	/**
	 * One listener is shared by every FileDownloader. errorDownload maps codes 404, -100 and
	 * anything else to the 404 path, a retry and a generic failure.
	 */
	private DownloadStatesListener downloadStatesListener = new DownloadStatesListener() {
		@Override
		public void prepareDownload(Object retObject) {
			// The downloader passes the file size as an Integer, so the cast fails with any other
			// type.
			int fileSize = (Integer) retObject;
			System.err.println("----prepareDownload--- " + fileSize);
		}

		@Override
		public void startDownload() {
			DebugLog.e(TAG, "---DSL startDownload()---");
			if (dlmh != null) {
				Message msg = dlmh.obtainMessage();
				msg.what = DlMsgHandler.TYPE_DL_STATUS_START;
				dlmh.sendMessage(msg);
			}
		}

		@Override
		public void stopDownload() {
			DebugLog.e(TAG, "------DSL stopDownload()----");
		}

		@Override
		public void finishDownload() {
			DebugLog.e(TAG, "------DSL finishDownload()----");
		}

		@Override
		public void errorDownload(Object retObject, Exception e, int errCode) {
			e.printStackTrace();
			FileDownloader fileDownloader = (FileDownloader)retObject;
			String lastDlURL = fileDownloader.getDownloadUrl();
			Download lastDownload = fileDownloader.getDownload();
			DebugLog.e(TAG, "------DSL errorDownload() e----"+e.getMessage());
			DebugLog.e(TAG, "------DSL errorDownload() errCode----"+errCode);
			DebugLog.e(TAG, "------DSL errorDownload() lastDlURL----"+lastDlURL);
			DebugLog.e(TAG, "------DSL errorDownload() lastDownload----"+lastDownload);
			
			Message  msg = new Message();
			if (errCode == 404) {
				msg.what = -1;
				msg.getData().putInt("errorCode", 404);
			}else if(errCode == -100){
				// The loader itself travels to mDHandler, so the retry keeps its download record
				// instead of building a new one.
				msg.what = ERR_RETRY;
				msg.getData().putSerializable("fileDownloader", fileDownloader);
				msg.getData().putSerializable("video", lastDownload.video);
				mDHandler.sendMessage(msg);
				return;
			} else{
				msg.what = -1; 
			}
			msg.getData().putSerializable("video", lastDownload.video);
			mDHandler.sendMessage(msg);
			
		}
	};
	
	protected void retryDownloadWhenError(
			final FileDownloader loader ,final Download dl) {
		DebugLog.e(TAG, "--retryDownloadWhenError()---");
		LoadURLCallBack loadURLCallBack = new LoadURLCallBack() {
			@Override
			public void LoadURLSuccess(final String url) {
				Thread dThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							
							String lastDlURL = loader.getDownloadUrl();
							if (!lastDlURL.equals(url)) {
								loader.setDownloadUrl(url);

								loader.setLock(dl.dlLock);
								loader.setDownloadStatesListener(downloadStatesListener);
								loader.setDownload(dl);

								final long length = loader.getFileSize();
								
								mDHandler.sendEmptyMessage(1000);

								boolean hasEnoughMemory = MemorySpaceCheck
										.hasEnoughMemoryLTPercentCompareMinSize(
												length,
												10);
								if (!hasEnoughMemory) {
									Intent intent = new Intent();
									intent.putExtra("video", dl.video);
									intent.putExtra(
											"hasEnoughMemory",
											MemorySpaceCheck
													.hasEnoughMemoryLTPercent(length));
									intent.setAction("com.duowan.lolvideo.check_memory_Action");
									DownloadService.this.sendBroadcast(intent);

									dl.dlLockForCheckMemory.isPause = true;
									dl.dlLockForCheckMemory.waitDL();
								}

								if (!dl.dlLockForCheckMemory.isPause) {

									loader.download(new DownloadProgressListener() {
										@Override
										public void onDownloadSize(long size) {
											Message msg = new Message();
											msg.what = 1;
											DlFile file = new DlFile();
											file.size = size;
											file.length = length;
											file.tempFileName = loader
													.fileName();
											msg.getData().putSerializable(
													"file", file);
											msg.getData().putSerializable("video", dl.video);
											
											long  lastTime =  loader
													.getNotifyUIupdateTimeStamp();
											long  currentTime = System.currentTimeMillis();
											DebugLog.e(TAG, "currentTime-lastTime : "+(currentTime - lastTime));
											if (((currentTime - lastTime) > 3000) || (file.size >= file.length)) {
												msg.getData().putBoolean("isNotifyUI",true);
												loader.setNotifyUIupdateTimeStamp(currentTime);
											}

											mDHandler.sendMessage(msg);
										}
									});
								}
							} else {
								Message msg = new Message();
								msg.what = -1;
								msg.getData()
										.putSerializable("video", dl.video);
								msg.getData().putString("error", "下载失败");

								mDHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							DebugLog.e(TAG, "--Exception---" + e.toString());
							Message msg = new Message();
							msg.what = -1;
							msg.getData().putSerializable("video", dl.video);
							msg.getData().putString("error", "下载失败");
							if (e instanceof InterruptedException) {
								DebugLog.e(TAG,
										"--e instanceof InterruptedException---");
								msg.what = 10;
							} else if (e instanceof DownLoadException) {
								msg.getData().putInt("errorCode",
										((DownLoadException) e).getErrorCode());
							}

							mDHandler.sendMessage(msg);
						}

					}

				});

				dl.setDownloadThread(dThread);
				dThread.start();
			}

		};

		if (dl.video.videoServer == 1
				|| dl.video.videoProvider.equals(Provider.LETV.name())) {
			checkNetworkVideoFromLetvServer(dl, loadURLCallBack);

		} else if (dl.video.videoServer == 2) {
			checkNetworkVideoFromWebServer(dl, loadURLCallBack);
		}
	}

}
