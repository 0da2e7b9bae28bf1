package com.duowan.lolvideo.letvapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.ImageUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads thumbnails off the UI thread (through the file cache of ov.util.ImageUtils) and keeps
 * the last ones in memory. A reused view shows only the picture of the url it was last given.
 */
public class ImageLoader {
	/**
	 * Static and counted in entries (default sizeOf): at most 30 bitmaps, shared by every
	 * ImageLoader.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);
	/**
	 * Weak keys let views that are gone be collected. The value is the last url asked for that
	 * view.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler;

	public ImageLoader(Context context) {
		// Main looper, so the posted update runs on the UI thread.
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any early return. A slower load for an earlier url then fails the check
		// below and is not shown.
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.default_img);
		if (url == null) {
			// an upload in the queue has no thumbnail yet
			return;
		}
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			public void run() {
				final Bitmap bm;
				try {
					bm = ImageUtils.getHttpBitMapByCache(url);
				} catch (Exception e) {
					return;
				}
				if (bm == null) {
					return;
				}
				cache.put(url, bm);
				handler.post(new Runnable() {
					public void run() {
						// The view may have been reused for another url while this one loaded.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}
}
