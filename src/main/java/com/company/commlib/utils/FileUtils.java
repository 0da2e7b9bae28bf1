package com.company.commlib.utils;

public class FileUtils {

	/**
	 * 从url取文件名：最后一个"/"之后、"?"之前的部分
	 */
	public static String getFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query < 0 ? name : name.substring(0, query);
	}
}
