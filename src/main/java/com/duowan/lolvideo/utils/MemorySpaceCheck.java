/*
 * Space checks on the partition that holds the download path; every public method measures through
 * getStorageDir.
 */
package com.duowan.lolvideo.utils;

import com.duowan.lolvideo.ov.system.SysConfig;

import java.io.File;

/**
 * 下载存储（SysConfig.getDLSavePath() 所在分区）的剩余空间检查
 */
public class MemorySpaceCheck {

	/**
	 * 存入 size 字节后，剩余空间是否仍不少于总空间的 percent%
	 */
	public static boolean hasEnoughMemoryLTPercentCompareMinSize(long size, int percent) {
		return hasEnoughMemoryLTPercentCompareMinSize(size, percent, 0);
	}

	/**
	 * 存入 size 字节后，剩余空间是否仍不少于总空间的 percent% 和 minSize 中较大的一个
	 */
	public static boolean hasEnoughMemoryLTPercentCompareMinSize(long size, int percent, long minSize) {
		File dir = getStorageDir();
		// With 100 GB total, percent 10 and minSize 0, the reserve is 10 GB; the check holds when
		// usable space minus size is still at least that.
		long reserve = Math.max(dir.getTotalSpace() * percent / 100, minSize);
		return dir.getUsableSpace() - size >= reserve;
	}

	/**
	 * 剩余空间是否还放得下 size 字节（不保留余量）
	 */
	public static boolean hasEnoughMemoryLTPercent(long size) {
		return hasEnoughMemoryLTPercentCompareMinSize(size, 0, 0);
	}

	/**
	 * @return 下载存储的可用字节数
	 */
	public static long getAvailableSize() {
		return getStorageDir().getUsableSpace();
	}

	/**
	 * 下载目录可能还没创建，取最近的已存在的上级目录
	 */
	private static File getStorageDir() {
		File dir = new File(SysConfig.getDLSavePath());
		// Climbs to the nearest existing ancestor; if none exists, File reports 0 for both sizes.
		while (!dir.exists() && dir.getParentFile() != null) {
			dir = dir.getParentFile();
		}
		return dir;
	}
}
