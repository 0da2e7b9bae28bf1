/*
 * Every method checks one static flag, which is on by default, and passes msg through
 * String.valueOf so that a null message logs as "null".
 */
package com.company.commlib.utils;

import android.util.Log;

/**
 * android.util.Log 的封装，setDebugLogging(false) 后不再输出日志。
 */
public class DebugLog {
	private static boolean debugLogging = true;

	public static void setDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public static void d(String tag, String msg) {
		if (debugLogging) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debugLogging) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (debugLogging) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
