/*
 * In-memory LRU cache of bitmaps keyed by url, sized in kilobytes.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，按KB计，最多用可用内存的1/8
 */
public class ImageMemoryCache {
    /**
     * The capacity is one eighth of the maximum heap in KB; a 64 MB heap gives 8192 KB.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Must use the same unit as the capacity, KB. A bitmap under 1 KB counts as 0.
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };

    public Bitmap getBitmapFromCache(String url) {
        return mCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
