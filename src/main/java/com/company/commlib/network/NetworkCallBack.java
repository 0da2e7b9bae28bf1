/*
 * Callback pair: one hook for cancelling networking, one for going to network settings.
 */
package com.company.commlib.network;

public interface NetworkCallBack {
	/** 取消联网的回调 */
	public void goCancel();
	
	/** 去设置网络的回调 */
	public void goSetting();
}
