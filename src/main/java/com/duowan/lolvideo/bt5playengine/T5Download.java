/*
 * Holds the state of one download job (next index, sizes, retry count, key, notification) and
 * controls its worker thread. Two DlLock objects carry separate pause flags: dlLock is driven by
 * pause and resume, and dlLockForCheckMemory by the memory-check pair, so either one can hold the
 * download independently. stop() sets the pause flag first and only then interrupts the stored
 * thread and the whole thread group.
 */
package com.duowan.lolvideo.bt5playengine;

import android.app.Notification;

import com.welvelix.net.download.DlLock;
import com.welvelix.net.download.IDownload;

public class T5Download implements IDownload {

	public int nextIndex;
	public int curSize;
	public int curLength;
	public int autoTryTime;
	public String downloadKey;
	public Notification nf;
	public DlLock dlLock = new DlLock();
	//播放器检查内存，调低下载速度的锁
	public DlLock dlLockForCheckMemory = new DlLock();
	/**
	 * Each job gets its own group, so threadGroup.interrupt() in stop() reaches every thread
	 * started in this group, not only dThread.
	 */
	public ThreadGroup threadGroup = new ThreadGroup("DownThreadGroup");
	private Thread dThread;
	public Notification getNf() {
		return nf;
	}
	public void setNf(Notification nf) {
		this.nf = nf;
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
	public String getDownloadKey() {
		return downloadKey;
	}
	public void setDownloadKey(String downloadKey) {
		this.downloadKey = downloadKey;
	}
	public int getAutoTryTime() {
		return autoTryTime;
	}
	public void setAutoTryTime(int autoTryTime) {
		this.autoTryTime = autoTryTime;
	}
	public DlLock getDlLock() {
		return dlLock;
	}
	public void setDlLock(DlLock dlLock) {
		this.dlLock = dlLock;
	}
	public DlLock getDlLockForCheckMemory() {
		return dlLockForCheckMemory;
	}
	public void setDlLockForCheckMemory(DlLock dlLockForCheckMemory) {
		this.dlLockForCheckMemory = dlLockForCheckMemory;
	}
	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}
	public void setThreadGroup(ThreadGroup threadGroup) {
		this.threadGroup = threadGroup;
	}
	public Thread getDLThread() {
		return dThread;
	}
	public void setdThread(Thread dThread) {
		this.dThread = dThread;
	}
	public void setDownloadThread(Thread t) {
		dThread = t;
	}
	@Override
	public boolean isWaiting() {
		// True when no thread has been set yet. Only Thread.State.WAITING counts, so a thread in
		// TIMED_WAITING, BLOCKED or RUNNABLE reports false.
		return dThread == null || dThread.getState() == Thread.State.WAITING;
	}

	@Override
	public void pause() {
		dlLock.isPause = true;
	}

	@Override
	public void resume() {
		// The flag is cleared before notifyDL, so anything notified through the lock already sees
		// isPause as false.
		dlLock.isPause = false;
		dlLock.notifyDL();
	}

	@Override
	public void stop() {
		try {
			// Pausing first means that, if a download loop catches the interrupt and checks the
			// lock again, it still finds the job paused.
			pause();
			if (dThread != null) {
				dThread.interrupt();
				dThread = null;
			}
			if (threadGroup != null) {
				threadGroup.interrupt();
			}
		} catch (Exception e) {
			// The thread reference is dropped even when interruption throws, so isWaiting()
			// afterwards reports true.
			dThread = null;
			e.printStackTrace();
		}
	}

	public void pauseForCheckMemory() {
		dlLockForCheckMemory.isPause = true;
	}

	public void resumeForCheckMemory() {
		dlLockForCheckMemory.isPause = false;
		dlLockForCheckMemory.notifyDL();
	}
}
