/*
 * Maps lower-case file suffixes to the MIME types used as an upload's Content-Type.
 */
package com.company.commlib.http;

import java.util.HashMap;

/**
 * Content-Type of an upload by file suffix (lower case, without the dot).
 */
public class HttpHeaderFileType {

	public static HashMap<String, String> getFileType() {
		// A new map is built on every call, so a caller may change its copy freely. Keys are lower
		// case, so "JPG" finds nothing, while jpg and jpeg both give image/jpeg.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("jpg", "image/jpeg");
		map.put("jpeg", "image/jpeg");
		map.put("png", "image/png");
		map.put("gif", "image/gif");
		map.put("bmp", "image/bmp");
		map.put("mp4", "video/mp4");
		map.put("3gp", "video/3gpp");
		map.put("flv", "video/x-flv");
		map.put("avi", "video/x-msvideo");
		map.put("mp3", "audio/mpeg");
		map.put("amr", "audio/amr");
		map.put("txt", "text/plain");
		map.put("zip", "application/zip");
		map.put("apk", "application/vnd.android.package-archive");
		return map;
	}
}
