/*
 * Formats milliseconds as a clock string and runs chmod 644 on a path.
 */
package com.duowan.lolvideo.utils;

public class CommonUtil {

	/**
	 * 毫秒转为 "mm:ss"，满一小时为 "hh:mm:ss"
	 */
	public static String toTime(int time) {
		int second = time / 1000;
		int hour = second / 3600;
		// Example: 3725000 ms is 3725 s, giving hour 1, minute 2 and second 5, so "01:02:05";
		// 65000 ms gives "01:05".
		int minute = second % 3600 / 60;
		second = second % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 修改本地文件权限，让播放器进程可以读取，失败时忽略
	 */
	public static void execCommand(String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", "644", path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
