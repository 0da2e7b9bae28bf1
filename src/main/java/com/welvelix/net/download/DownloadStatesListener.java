package com.welvelix.net.download;

/**
 * 下载状态回调接口
 */

public interface DownloadStatesListener {

	public void startDownload();

	public void prepareDownload(Object fileSize);

	public void stopDownload();

	public void finishDownload();

	/**
	 * Receives the failed FileDownloader, the exception and an int identifying the failing case.
	 */
	public void errorDownload(Object downloader, Exception e, int errCode);
}
