/*
 * Holds the shared image caches and storage helpers. The memory and disk cache instances are
 * static, so the whole app uses one of each.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * 图片缓存的入口：内存缓存、磁盘缓存和缓存目录
 */
public class ImageUtils {
    /** SD卡上的缓存目录（相对路径） */
    public static String CACHE_DIR = "commlib/cache";
    public static ImageMemoryCache mImageMemoryCache = new ImageMemoryCache();
    public static ImageFileCache mImageFileCache = new ImageFileCache();

    /**
     * Changes only this field. ImageFileCache has already copied its own directory and keeps using
     * it.
     */
    public static void setImageFileDir(String dir) {
        CACHE_DIR = dir;
    }

    /**
     * SD卡根目录，未挂载时返回null
     */
    public static String getSdCardPath() {
        // Returns null when external storage is not mounted, and ImageFileCache then skips reading
        // and writing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * 缩放到w*h（低版本没有ThumbnailUtils时用），bitmap为null时返回null
     */
    public static Bitmap loadImgThumbnail(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly w by h with filtering, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
