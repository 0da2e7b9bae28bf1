/*
 * The test is strict: isMethodsCompatGT(10) is false on API 10 and true on API 11.
 */
package com.company.commlib.utils;

import android.os.Build;

public class SystemConfigUtil {

	/**
	 * 系统版本(API level)是否高于sdkInt
	 */
	public static boolean isMethodsCompatGT(int sdkInt) {
		return Build.VERSION.SDK_INT > sdkInt;
	}
}
