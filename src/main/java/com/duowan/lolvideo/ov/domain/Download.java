/*
 * Holds the state of one video download task and picks which url or segment to fetch next. A
 * single nextIndex cursor is shared by all of it: getNextPath and getNextVideoSeg read at the
 * cursor and then advance it, the two can-download checks test it against the video's recorded
 * files, and getOrder reports it. addFile records each finished file on the Video, and that list
 * is what the checks consult. Pausing goes through the dlLock flag, a second lock does the same
 * for memory checks, and stop also interrupts the attached thread and the whole thread group.
 */
package com.duowan.lolvideo.ov.domain;

import android.app.Notification;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.ui.nv.fragment.VideoSeg;
import com.duowan.lolvideo.ui.nv.fragment.VideoSegList;
import com.welvelix.net.download.DlLock;
import com.welvelix.net.download.IDownload;

/**
 * 一个视频的下载任务，记录下载进度、片段和线程状态。
 */
public class Download implements IDownload {
	private static final String TAG = Download.class.getSimpleName();

	/**
	 * 哪个视频下载动作
	 */
	public Video video;

	/**
	 * 这次下载的视频片段文件，一个视频有多个文件
	 */
	public VideoSeg videoSeg;

	/**
	 * 用作下载到第几个url
	 */
	public int nextIndex;

	/**
	 * 自动重试次数
	 */
	public int autoTryTime;

	/**
	 * 当前下载数
	 */
	public int curSize;

	/**
	 * 当前下载字节
	 */
	public int curLength;

	/**
	 * 下载key
	 */
	public String downloadKey;

	/**
	 * 下载锁
	 */
	public DlLock dlLock = new DlLock();

	/**
	 * 内存检查锁
	 */
	public DlLock dlLockForCheckMemory = new DlLock();

	/**
	 * 视频片段列表
	 */
	public VideoSegList videoSegList;

	public Notification nf;

	/**
	 * Thread currently running this download, or null when none is attached or after stop has
	 * cleared it.
	 */
	private Thread dThread;

	/**
	 * Every thread placed in this group is interrupted by stop, not only dThread.
	 */
	public ThreadGroup threadGroup = new ThreadGroup("DownThreadGroup");

	public Notification getNf() {
		return nf;
	}

	public void setNf(Notification nf) {
		this.nf = nf;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public int getNextIndex() {
		return nextIndex;
	}

	public void setNextIndex(int nextIndex) {
		this.nextIndex = nextIndex;
	}

	public int getCurSize() {
		return curSize;
	}

	public void setCurSize(int curSize) {
		this.curSize = curSize;
	}

	public int getCurLength() {
		return curLength;
	}

	public void setCurLength(int curLength) {
		this.curLength = curLength;
	}

	public VideoSegList getVideoSegList() {
		return videoSegList;
	}

	public void setVideoSegList(VideoSegList videoSegList) {
		this.videoSegList = videoSegList;
	}

	public String getDownloadKey() {
		return downloadKey;
	}

	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}

	public VideoSeg getVideoSeg() {
		return videoSeg;
	}

	public void setVideoSeg(VideoSeg videoSeg) {
		this.videoSeg = videoSeg;
	}

	public DlLock getDlLock() {
		return dlLock;
	}

	public void setDlLock(DlLock dlLock) {
		this.dlLock = dlLock;
	}

	public Thread getdThread() {
		return dThread;
	}

	public void setdThread(Thread dThread) {
		this.dThread = dThread;
	}

	/**
	 * Returns the url at the cursor and then advances the cursor by one, so consecutive calls walk
	 * the url array in order. It returns null without moving the cursor when the video has no
	 * urls.
	 */
	public String getNextPath() {
		String ret = null;
		if (video.url != null && video.url.length > 0) {
			ret = video.url[nextIndex++];
		}
		return ret;
	}

	/**
	 * Same cursor as getNextPath: it returns the segment at nextIndex and then advances, or
	 * returns null without moving when the segment list is absent or empty.
	 */
	public VideoSeg getNextVideoSeg() {
		VideoSeg ret = null;
		if (videoSegList != null && videoSegList.videoTotalSegs.size() > 0) {
			ret = videoSegList.videoTotalSegs.get(nextIndex++);
		}
		return ret;
	}

	public VideoSeg getCurrentVideoSeg() {
		return videoSeg;
	}

	public void setCurrentVideoSeg(VideoSeg currentVideoSeg) {
		this.videoSeg = currentVideoSeg;
	}

	/**
	 * False when the video has no urls or the cursor is past the last one. When the video has no
	 * file list it is true. Otherwise it is false only if the md5 of the url at the cursor is
	 * already recorded. Example: with 3 urls and nextIndex 3 the result is false before any file
	 * lookup.
	 */
	public boolean canDownload() {
		boolean ret = true;
		if (video.url == null || video.url.length <= 0) {
			ret = false;
		} else if (nextIndex >= video.url.length) {
			ret = false;
		} else if (video.getFiles() == null) {
			ret = true;
		} else if (video.getFiles().contains(StringUtils.getMd5Str(video.url[nextIndex]))) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Segment form of canDownload. The key checked is the md5 of pageUrl, then "-", then the
	 * cursor; at nextIndex 2 it is "<md5>-2". It is false when vidsInfo is null, the segment total
	 * is zero or less, the cursor has reached that total, or the key is already among the recorded
	 * files.
	 */
	public boolean canDownloadWithVideoSeg() {
		boolean ret = true;
		if (video.vidsInfo == null || video.videoSegTotalNum <= 0) {
			ret = false;
		} else {
			DebugLog.i(TAG, "nextIndex: " + nextIndex);
			DebugLog.i(TAG, "video.videoSegTotalNum: " + video.videoSegTotalNum);
			if (nextIndex >= video.videoSegTotalNum) {
				ret = false;
			} else {
				String videoSegUrl = StringUtils.getMd5Str(video.pageUrl) + "-" + nextIndex;
				if (video.getFiles() == null) {
					ret = true;
				} else if (video.getFiles().contains(videoSegUrl)) {
					ret = false;
				}
			}
		}

		return ret;
	}

	@Override
	public int getOrder() {
		return nextIndex;
	}

	@Override
	public void addFile(String filename) {
		DebugLog.i(TAG, "addFile(*) filename: " + filename);
		// 已下载列表 保存下来，继续下载
		video.addFiles(filename);
	}

	@Override
	public void setDownloadThread(Thread t) {
		dThread = t;
	}

	@Override
	public boolean isWaiting() {
		// True when no thread is attached or the thread is in WAITING. A thread in TIMED_WAITING
		// or BLOCKED counts as not waiting.
		return dThread == null || dThread.getState() == Thread.State.WAITING;
	}

	@Override
	public void pause() {
		dlLock.isPause = true;
	}

	@Override
	public void resume() {
		// The pause flag is cleared before notifyDL is called, so anything that checks the flag
		// after that call sees it already cleared.
		dlLock.isPause = false;
		dlLock.notifyDL();
	}

	/**
	 * Uses only the memory-check lock; the ordinary pause flag on dlLock is left untouched.
	 */
	public void pauseForCheckMemory() {
		if (!dlLockForCheckMemory.isPause) {
			dlLockForCheckMemory.isPause = true;
		}
	}

	public void resumeForCheckMemory() {
		dlLockForCheckMemory.isPause = false;
		dlLockForCheckMemory.notifyDL();
	}

	/**
	 * It sets the pause flag first and then interrupts the thread. The reference is dropped so
	 * isWaiting reports true afterwards. Any exception still clears the reference, and the trace
	 * is printed rather than thrown.
	 */
	@Override
	public void stop() {
		try {
			pause();
			if (dThread != null) {
				dThread.interrupt();
				dThread = null;
			}

			// 中断整个线程组
			if (threadGroup != null) {
				threadGroup.interrupt();
			}
		} catch (Exception e) {
			dThread = null;
			e.printStackTrace();
		}
	}

	public int getAutoTryTime() {
		return autoTryTime;
	}

	public void setAutoTryTime(int autoTryTime) {
		this.autoTryTime = autoTryTime;
		System.out.println("Download.setAutoTryTime() autoTryTime: " + this.autoTryTime);
	}

	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	public void setThreadGroup(ThreadGroup threadGroup) {
		this.threadGroup = threadGroup;
	}
}
