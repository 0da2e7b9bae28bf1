package com.welvelix.net.download;

/**
 * 下载状态回调接口
 */

public interface DownloadStatesListener {

	public void startDownload();

	public void prepareDownload(Object key);

	public void stopDownload();

	public void finishDownload();

	/**
	 * Receives the key of the failed download, the exception and an int identifying the failing
	 * case.
	 */
	public void errorDownload(Object key, Exception e, int which);
}
