package com.welvelix.net.download;

import com.company.commlib.utils.DebugLog;

import java.io.Serializable;

/**
 * 用于暂停的线程的阻塞，和恢复
 */
public class DlLock implements Serializable {
	private static final long serialVersionUID = 3204024897303076134L;
	private static final String TAG = DlLock.class.getSimpleName();

	public boolean isPause;

	public DlLock() {
	}

	/**
	 * 唤醒
	 */
	public synchronized void notifyDL() {
		notifyAll();
	}

	/**
	 * 阻塞
	 */
	public synchronized void waitDL() {
		// Blocks while isPause is true; a caller must clear isPause and then call notifyDL to
		// resume. An interrupt (a stop) ends the wait with isPause still set.
		while (isPause) {
			DebugLog.d(TAG, "----------waitDL()------------" + this);
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
