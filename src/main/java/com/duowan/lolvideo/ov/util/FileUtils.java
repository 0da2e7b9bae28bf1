/*
 * Deletes a directory's contents recursively, and optionally the directory itself.
 */
package com.duowan.lolvideo.ov.util;

import java.io.File;

public class FileUtils {

	/**
	 * 删除目录下的所有文件和子目录
	 * 
	 * @param deleteRoot 是否同时删除目录本身
	 */
	public static void deleteAllFileWithRootPath(String path, boolean deleteRoot) {
		File root = new File(path);
		// listFiles returns null when the path is missing or not a directory, and then nothing
		// inside is deleted. The results of delete calls are not checked.
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// A subdirectory is always emptied first and then removed, since a directory
					// can only be deleted once it is empty.
					deleteAllFileWithRootPath(f.getAbsolutePath(), true);
				} else {
					f.delete();
				}
			}
		}
		if (deleteRoot) {
			root.delete();
		}
	}

	/**
	 * 清空目录，保留目录本身
	 */
	public static void deleteAllFileWithPath(String path) {
		deleteAllFileWithRootPath(path, false);
	}
}
