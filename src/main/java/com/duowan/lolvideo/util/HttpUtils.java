package com.duowan.lolvideo.util;

/**
 * Old-version name of the HTTP helpers; delegates to the current ones.
 */
public class HttpUtils {

	public static String executeGetSteadily(String url) {
		return com.duowan.lolvideo.ov.util.HttpUtils.executeGetSteadily(url);
	}

	/**
	 * Unlike executeGetSteadily, this delegates to videoserver.common.HttpUtils rather than
	 * ov.util.
	 */
	public static String getLastUrl(String path) {
		return com.duowan.lolvideo.videoserver.common.HttpUtils.getLastUrl(path);
	}
}
