/*
 * Checked download error with a code: an HTTP status of 400 or more, or -1 for an unknown length.
 */
package com.welvelix.net.download;

/**
 * 下载异常，带HTTP状态码（长度未知时为-1）
 */
public class DownLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public DownLoadException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
