/*
 * Tells whether the device has a connected network, asking the system ConnectivityManager through
 * the stored context on each call.
 */
package com.duowan.lolvideo.ov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class ConnectionDetector {
	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	/**
	 * 是否有已连接的网络
	 */
	public boolean isConnectingToInternet() {
		NetworkInfo info = getActiveNetworkInfo();
		// When there is no active network, the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
