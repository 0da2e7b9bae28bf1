/*
 * Loads an image by URL through a disk cache. The first call downloads the bytes into a file in
 * the image save path, named by the MD5 of the URL; later calls decode that file. A file that
 * fails to decode is deleted so the next call downloads it again, and an IOException is thrown.
 */
package com.duowan.lolvideo.ov.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.company.commlib.file.FileUtil;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 图片第一次从网络下载并保存到 SysConfig.getImgSavePath()，之后从本地文件读取
	 * 
	 * @throws IOException 下载失败或不是图片
	 */
	public static Bitmap getHttpBitMapByCache(String url) throws IOException {
		File file = new File(SysConfig.getImgSavePath(), getUrlLocalFileName(url));
		// The download happens only when the cache file is absent; the parent directory is created
		// first so the file can be written.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			InputStream is = HttpUtils.getHttpStream(url);
			if (is == null) {
				throw new IOException("download failed: " + url);
			}
			FileUtil.inputStreamToFile(is, file);
		}
		Bitmap bm = BitmapFactory.decodeFile(file.getPath());
		if (bm == null) {
			// 下载不完整或不是图片，删掉以便下次重新下载
			file.delete();
			throw new IOException("not an image: " + url);
		}
		return bm;
	}

	/**
	 * 图片在本地缓存的文件名：url的MD5
	 */
	public static String getUrlLocalFileName(String url) {
		return FileUtil.getMD5Str(url);
	}
}
