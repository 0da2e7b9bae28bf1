/*
 * Download control contract; getOrder defaults to 0 and addFile to doing nothing unless
 * overridden.
 */
package com.welvelix.net.download;

/**
 * 下载任务的控制接口：暂停、恢复、停止
 */
public interface IDownload {

	public boolean isWaiting();

	public void pause();

	public void resume();

	public void stop();

	public void setDownloadThread(Thread t);

	public default int getOrder() {
		return 0;
	}

	public default void addFile(String filename) {
	}
}
