/*
 * Small string helpers: an empty check, time formatting passed on to another StringUtils, size and
 * percent text, and an MD5 string.
 */
package com.duowan.lolvideo.ov.util;

import com.company.commlib.file.FileUtil;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 毫秒转为 "hh:mm:ss"
	 */
	public static String getTimeStr(int time) {
		return com.duowan.lolvideo.util.StringUtils.getTimeStr(time);
	}

	/**
	 * 与 Video.getSizeDesc 一样按1000进位并截到一位小数，例如 2345678 为 "2.3M"
	 */
	public static String getSizeDesc(long size) {
		float k = size / 1000f;
		if (k < 1000) {
			return ((long) (k * 10) / 10f) + "K";
		}
		float m = k / 1000f;
		if (m < 1000) {
			return ((long) (m * 10) / 10f) + "M";
		}
		// Gigabytes keep one decimal by dividing the megabytes by 100. For example, 2500 M gives
		// 25 and then "2.5G".
		return ((long) (m / 100f) / 10f) + "G";
	}

	/**
	 * 百分比，例如 (1, 3) 为 "33%"；总数不大于0时为 "0%"
	 */
	public static String getPercentDesc(long done, long total) {
		if (total <= 0) {
			return "0%";
		}
		// The value is computed in long and truncated. For example, (2, 3) gives "66%".
		return (done * 100 / total) + "%";
	}

	/**
	 * 32位小写MD5
	 */
	public static String getMd5Str(String str) {
		return FileUtil.getMD5Str(str);
	}
}
