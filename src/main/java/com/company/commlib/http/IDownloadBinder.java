/*
 * Declares operations for queueing download tasks, with or without a progress listener, queueing
 * uploads by id, stopping downloads, and listing downloading and upload tasks.
 */
package com.company.commlib.http;

import java.util.List;

public interface IDownloadBinder {
	public void addDownloadTask(DownloaderBean mDownloaderBean);
	public void addDownloadTask(DownloaderBean mDownloaderBean,ProgressDownLoadListener dd);
	
	public void addUploadTask(String id);
	
	public List<DownloaderBean> getUploadList();
	
	public void stopDownload();
	
	public List<DownloaderBean> getDownloadingList();
}
