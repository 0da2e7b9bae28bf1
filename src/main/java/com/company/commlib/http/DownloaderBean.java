/*
 * Mutable record of one transfer: its file id, name, URL, local path, total length and bytes moved
 * so far. Each field is set through a plain accessor with no checks.
 */
package com.company.commlib.http;

/**
 * One download or upload task of DownloadService, with its progress.
 */
public class DownloaderBean {
	private String fileId;
	private String fileName;
	private String url;
	private String path;	// 本地文件路径
	private long size;	// 文件长度
	/**
	 * Not checked against size, so any long is accepted.
	 */
	private long currentProgress;	// 已传输的字节数

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}
}
