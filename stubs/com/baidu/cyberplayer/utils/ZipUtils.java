// Stand-in for the Baidu T5 player engine's unzip helper: unpacks a zip file with java.util.zip.
package com.baidu.cyberplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static ZipUtils instance;

	public static synchronized ZipUtils getInstance() {
		if (instance == null) {
			instance = new ZipUtils();
		}
		return instance;
	}

	/** 把 zipPath 解压到 destDir，不允许条目跑出 destDir */
	public void unZip(Context context, String zipPath, String destDir) throws Exception {
		File dest = new File(destDir);
		String root = dest.getCanonicalPath() + File.separator;
		new ZipFile(zipPath).close(); // a file that is not a zip archive fails here
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
