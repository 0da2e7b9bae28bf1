package com.duowan.lolvideo.util;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Old-version name; the picture is fetched through the current file cache.
 */
public class ImageUtils {

	public static Bitmap getHttpBitMap(String url) throws IOException {
		// Only delegates, so any IOException comes from getHttpBitMapByCache.
		return com.duowan.lolvideo.ov.util.ImageUtils.getHttpBitMapByCache(url);
	}
}
