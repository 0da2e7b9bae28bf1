/*
 * Returns the MD5 string computed by the commlib FileUtil helper.
 */
package com.duowan.lolvideo.utils;

import com.company.commlib.file.FileUtil;

public class MD5Util {

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String str) {
		return FileUtil.getMD5Str(str);
	}
}
