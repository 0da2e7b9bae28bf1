/*
 * Disk cache for bitmaps. Each url maps to a file named by the MD5 of the url, in a directory
 * under the external storage root. getImage and saveBitmap share getFile. When storage is not
 * mounted, getFile gives null, so getImage returns null and saveBitmap does nothing.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.company.commlib.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片磁盘缓存：文件在 SD卡/目录/url的MD5 下
 */
public class ImageFileCache {
    /**
     * Copied from ImageUtils.CACHE_DIR when the class loads, so later changes to that field do not
     * reach this cache; only setImageFileDir here changes it.
     */
    private static String mDir = ImageUtils.CACHE_DIR;

    public static void setImageFileDir(String dir) {
        mDir = dir;
    }

    private File getFile(String url) {
        String root = ImageUtils.getSdCardPath();
        if (root == null) {
            return null;
        }
        // For example, root /sdcard and dir commlib/cache give /sdcard/commlib/cache/<md5 of url>.
        return new File(root + File.separator + mDir, FileUtil.getMD5Str(url));
    }

    /**
     * 没有缓存文件时返回null
     */
    public Bitmap getImage(String url) {
        File file = getFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode, so callers see null both for a miss
        // and for a bad file.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        File file = getFile(url);
        if (file == null) {
            return;
        }
        // The mkdirs result is ignored. If the directory cannot be made, opening the stream fails
        // and the catch below handles it.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect and the saved file keeps every
            // pixel.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write failures are printed and dropped, leaving the image uncached.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
