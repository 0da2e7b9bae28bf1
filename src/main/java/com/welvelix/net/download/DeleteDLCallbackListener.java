/*
 * Single-method callback for reporting that a download deletion succeeded.
 */
package com.welvelix.net.download;

/**
 * 回调接口
 */
public interface DeleteDLCallbackListener {
	public void sucessDeleted();
}
