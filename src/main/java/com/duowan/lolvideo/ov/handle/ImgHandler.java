/*
 * Loads an image URL into an ImageView through a 100-entry LruCache. A hit is set at once; a miss
 * is fetched on the HTTP executor and posted back to a MyHandler created on the calling thread,
 * which sets the bitmap there.
 */
package com.duowan.lolvideo.ov.handle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.ImageUtils;

/**
 * 加载显示图片
 */
public class ImgHandler
{
	/**
	 * Capacity counts entries, since sizeOf is not overridden.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			100);

	/**
	 * 普通加载图片
	 * 
	 * @param imgUrl
	 * @param iv
	 */
	public static void loadImg(final String imgUrl, final ImageView iv)
	{
		Bitmap cacheMap = cache.get(imgUrl);
		if (cacheMap == null)
		{
			final MyHandler ih = new MyHandler(iv);
			ExecuteUtils.getHttpExecutor().execute(new Runnable()
			{
				@Override
				public void run()
				{
					Bitmap bm = null;
					int i = 0;
					Message msg = ih.obtainMessage();
					msg.what = 1;
					// LruCache.put throws on a null bitmap, so a null result also counts as a
					// failure; the third failure sets what to 0 and ends the loop.
					while (true)
					{
						try
						{
							bm = ImageUtils.getHttpBitMapByCache(imgUrl);
							msg.obj = bm;
							cache.put(imgUrl, bm);
						} catch (Exception e)
						{
							i++;
							if (i > 2)
							{
								msg.what = 0;
								break;
							}
						}
						if (bm != null)
						{
							break;
						}
					}
					ih.sendMessage(msg);

				}

			});
		} else
		{
			iv.setImageBitmap(cacheMap);
		}
	}

	public static class MyHandler extends Handler
	{
		private ImageView iv;

		public MyHandler(final ImageView iv)
		{
			this.iv = iv;
		}

		public MyHandler()
		{

		}

		@Override
		public void handleMessage(final Message msg)
		{
			// what 0 means every attempt failed, and the view is left unchanged.
			if (msg.what == 1)
			{
				iv.setImageBitmap((Bitmap) msg.obj);
			}
		}
	}
}
