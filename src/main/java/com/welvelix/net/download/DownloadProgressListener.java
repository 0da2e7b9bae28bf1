/*
 * Single-method callback receiving a download's size so far as a long.
 */
package com.welvelix.net.download;

/**
 * 回调接口
 */
public interface DownloadProgressListener {
	public void onDownloadSize(long downloadedSize);
}
