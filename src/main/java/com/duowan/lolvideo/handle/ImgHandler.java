/*
 * Shows remote images in ImageViews. A cached bitmap is set at once; otherwise a download runs on
 * the shared HTTP executor, and the result is posted back through a Handler that sets it on the
 * view.
 */
package com.duowan.lolvideo.handle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.duowan.lolvideo.util.ExecuteUtils;
import com.duowan.lolvideo.util.ImageUtils;

public class ImgHandler {

	/**
	 * Shared by all calls and keyed by image URL. It holds at most 100 bitmaps, because entries
	 * count one each.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);

	public static void loadImg(final String imgUrl, ImageView iv) {
		Bitmap cacheMap = cache.get(imgUrl);
		if(cacheMap != null){
			iv.setImageBitmap(cacheMap);
		}else{
			// Built on the caller's thread, so handleMessage later runs there rather than on the
			// download thread.
			final MyHandler ih = new MyHandler(iv);
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {
				public void run() {
					Bitmap bm = null;
					Message msg = ih.obtainMessage();
					msg.what = 1;
					int i = 0;
					// Exceptions are counted. After the third failed attempt, what becomes 0 and
					// the loop stops, so the handler leaves the view unchanged.
					do {
						try {
							bm = ImageUtils.getHttpBitMap(imgUrl);
							msg.obj = bm;
							cache.put(imgUrl, bm);
						} catch (Exception e) {
							if (++i > 2) {
								msg.what = 0;
								break;
							}
						}
					} while (bm == null);
					ih.sendMessage(msg);
				}
			});
		}
	}

	public static class MyHandler extends Handler {
		private ImageView iv;

		public MyHandler(ImageView iv) {
			this.iv = iv;
		}

		public MyHandler() {

		}

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				iv.setImageBitmap((Bitmap) msg.obj);
			}
		}
	}
}
