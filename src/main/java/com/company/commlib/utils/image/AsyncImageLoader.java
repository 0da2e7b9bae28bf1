/*
 * Loads a bitmap for a URL by checking the in-memory cache, then the file cache, and otherwise
 * starting an AsyncTask that downloads it. Both the disk and network paths scale the bitmap to the
 * requested width and height before putting it in the memory cache. The network path also saves
 * the downloaded bitmap to the file cache before scaling. taskHashMap holds one pending task per
 * URL from when loadImage starts it until its onPostExecute removes it, so repeat requests start
 * no second download. A separate pair, clipPartBitmap and getFitSize, crops a bitmap into a fixed
 * 120 by 80 image.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;

import com.company.commlib.utils.DebugLog;
import com.company.commlib.utils.SystemConfigUtil;

import java.util.HashMap;

public class AsyncImageLoader {

    private final static String TAG = AsyncImageLoader.class.getSimpleName();// 设置日志输出标记
    /**
     * Used by loadImage and the download task whenever no ImgParameters is given; being public and
     * static, a change applies to all later loads.
     */
    public static int DEF_W = 100;//默认最终需要的图片宽度
    public static int DEF_H = 100;//默认最终需要的图片高度
    /**
     * Written by each loadImage call that misses the memory cache and used only for that call's
     * disk-cache scaling.
     */
    public int img_W = 0;
    public int img_H = 0;
    private static AsyncImageLoader instance = null;
    /**
     * Keyed by image URL; an entry exists only while its download task is pending, and
     * onPostExecute removes it.
     */
    private HashMap<String, AsyncImageLoaderTask> taskHashMap = new HashMap<String, AsyncImageLoaderTask>();// 记录当前线程任务

    private AsyncImageLoader() {

    }

    /**
     * 加载单例
     */
    public static synchronized AsyncImageLoader getInstance() {
        // Synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    /**
     * @param imageUrls                图片url
     * @param imgParameters            图片加载参数
     * @param imageLoadedListener      加载完毕监听
     */
    public Bitmap loadImage(String imageUrls,
                            ImgParameters imgParameters, ImageLoadedListener imageLoadedListener) {
        // 在缓存中查找图片
        Bitmap result = ImageUtils.mImageMemoryCache.getBitmapFromCache(imageUrls);
        // A hit in memory is returned as is, with no scaling or disk access.
        if (result == null) {
            // 如果缓存中没有，从本地磁盘查找。
            result = ImageUtils.mImageFileCache.getImage(imageUrls);
            if (imgParameters != null) {
                img_W = imgParameters.getmW();
                img_H = imgParameters.getmH();
            } else {
                img_W = DEF_W;
                img_H = DEF_H;
            }
            // 从磁盘中加载并缩放到指定大小
            if (SystemConfigUtil.isMethodsCompatGT(Build.VERSION_CODES.ECLAIR_MR1)) {
                // Which scaler runs depends on SystemConfigUtil.isMethodsCompatGT for ECLAIR_MR1;
                // both take the disk bitmap and the target size, so the memory cache gets the
                // scaled version.
                result = ThumbnailUtils.extractThumbnail(result, img_W, img_H);
            } else {
                result = ImageUtils.loadImgThumbnail(result, img_W, img_H);
            }
            // A null result means nothing usable came from disk, so the method returns null now
            // and the bitmap arrives later through imageLoadedListener.
            if (result == null) {
                // 本地磁盘没有图片，从网络中加载，首先判断为非重复任务

                if (!isTasksContains(imageUrls)) {

                    // 异步加载图片
                    AsyncImageLoaderTask asyncImageLoaderTask = new AsyncImageLoaderTask(
                            imageLoadedListener);
                    // Registered before execute, so a call made while the download is pending sees
                    // the URL and starts nothing; that caller's listener is then never called.
                    taskHashMap.put(imageUrls, asyncImageLoaderTask);
                    asyncImageLoaderTask.execute(imageUrls, imgParameters);

                }
            } else {

                // 如果从本地磁盘中加载到了, 添加到缓存中
                ImageUtils.mImageMemoryCache.addBitmapToCache(imageUrls, result);
            }
        }
        return result;
    }

    /**
     * 用来判断当前任务是否已经重复
     *
     * @param imgUrl
     */
    private boolean isTasksContains(String imgUrl) {
        // True only when taskHashMap holds a task for imgUrl; a null map counts as no task.
        boolean hasTask = false;
        if (taskHashMap == null) {
            hasTask = false;
        } else if (taskHashMap.get(imgUrl) == null) {
            hasTask = false;
        } else {
            hasTask = true;
        }
        return hasTask;
    }

    /**
     * 从taskHashMap中去掉指定任务
     *
     * @param imageUrl
     */
    private void removeTaskFromMap(String imageUrl) {
        if (imageUrl == null)
            return;
        // Missing URLs are ignored, so a second removal for the same URL does nothing.
        if (taskHashMap != null && taskHashMap.get(imageUrl) != null) {
            taskHashMap.remove(imageUrl);
            DebugLog.d(TAG, "当前taskHashMap的大小: " + taskHashMap.size());
        }
    }

    /**
     * Downloads, stores and scales one image off the UI thread; the URL kept in imageUrls is
     * reused in onPostExecute to clear the map entry and notify the listener.
     */
    class AsyncImageLoaderTask extends AsyncTask<Object, Integer, Object> {

        private ImageLoadedListener imageLoadedListener;
        private String imageUrls;

        public AsyncImageLoaderTask(ImageLoadedListener imageLoadedListener) {
            this.imageLoadedListener = imageLoadedListener;
        }

        // 初始化任务
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 开始执行任务
        @Override
        protected Object doInBackground(Object... params) {
            // 获取图片的网络url地址和尺寸参数
            imageUrls = params[0].toString();
            // This task's own size: the loader's img_W and img_H fields are written by loadImage on
            // the UI thread while this runs.
            int img_W, img_H;
            // params[1] is the ImgParameters given to execute, possibly null, in which case DEF_W
            // and DEF_H apply.
            if (params[1] != null) {
                ImgParameters imgParameters = (ImgParameters) params[1];
                img_W = imgParameters.getmW();
                img_H = imgParameters.getmH();
            } else {
                img_W = DEF_W;
                img_H = DEF_H;
            }
            // 在网络上下载图片
            Bitmap result = ImageGetFromHttp.downloadBitmap(imageUrls);

            // The full-size download is written to the file cache before scaling, so a later disk
            // lookup gets the original and scales it to that call's size.
            if (result != null) {
                ImageUtils.mImageFileCache.saveBitmap(result, imageUrls);
            }

            // 将下载的图片缩放到指定大小
            if (SystemConfigUtil.isMethodsCompatGT(Build.VERSION_CODES.ECLAIR_MR1)) {
                result = ThumbnailUtils.extractThumbnail(result, img_W, img_H);
            } else {
                result = ImageUtils.loadImgThumbnail(result, img_W, img_H);
            }

            // Only the scaled bitmap goes to memory; a failed download leaves both caches
            // untouched and returns null.
            if (result != null) {
                ImageUtils.mImageMemoryCache.addBitmapToCache(imageUrls, result); // 把图片保存到缓存中
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // 任务结束，更新UI
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The map entry is removed before the listener runs, so a loadImage call made from the
            // listener for the same URL can start a new download; the listener also gets null on
            // failure.
            removeTaskFromMap(imageUrls);
            if (imageLoadedListener != null) {
                imageLoadedListener.imageLoadFinished((Bitmap) result,
                        imageUrls);
            }

        }
    }
                   
	/*-----------------------------------------------------------------------------------------------------------------
	                                                     核心方法
	 ---------------------------------------------------------------------------------------------------------------*/

    public Bitmap clipPartBitmap(Bitmap bitmapOrg) {
        // Crops bitmapOrg to 120 by 80 by drawing it scaled into the rect from getFitSize, shifted
        // so the overflow falls outside the canvas; returns null if anything throws.
        Bitmap photo = null;
        Bitmap canvasTempBitmap = null;
        try {

            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            int targetWidth = 120;
            int targetHeight = 80;

            int orgWidth = bitmapOrg.getWidth(); // 源图片的宽度
            int orgHeight = bitmapOrg.getHeight(); // 源图片的高度
            DebugLog.i(TAG, "orgWidth : " + orgWidth);
            DebugLog.i(TAG, "orgHeight : " + orgHeight);
            // 依照大图做适应处理
            float ret[] = getFitSize(orgWidth, orgHeight, targetWidth,
                    targetHeight);
            DebugLog.i(TAG, "ret : " + ret);
            float retX = 0;
            float retY = 0;
            // ret[3] and ret[2] are zero or negative, so the scaled image starts at or before the
            // target's edge and the part outside it is cut off.
            float left = retX + ret[3];
            float top = retY + ret[2];
            // For a 200 by 100 source getFitSize gives width 160, height 80, offsets 0 and -20, so
            // the rect is (-20, 0, 140, 80) and 20 pixels are cut from each side.
            float right = ret[3] + ret[0];
            float bottom = ret[2] + ret[1];

            DebugLog.i(TAG, "ret left : " + left);
            DebugLog.i(TAG, "ret top : " + top);
            DebugLog.i(TAG, "ret right : " + right);
            DebugLog.i(TAG, "ret bottom : " + bottom);
            Bitmap canvasTempCutBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeight, Bitmap.Config.ARGB_8888);
            canvasTempBitmap = canvasTempCutBitmap;
            RectF rectf = new RectF(left, top, right, bottom);
            // 创建此bitmap的经过裁剪的Canvas
            Canvas cutCanvas = new Canvas(canvasTempCutBitmap);
            Path rectPath = new Path();
            rectPath.addRect(rectf, Path.Direction.CW);
            // Clipping to the rect that is drawn into keeps the drawing inside the scaled image's
            // bounds; the canvas size then cuts it to 120 by 80.
            cutCanvas.clipPath(rectPath);
            // 把图片的源Rect区域绘制到Canvas中
            cutCanvas.drawBitmap(bitmapOrg, new Rect(0, 0,
                            bitmapOrg.getWidth(), bitmapOrg.getHeight()), rectf, paint);
            // 按缩放比缩放当前Bitmap
            float cScaleH = 1f / 1f;
            float cScaleW = 1f / 1f;
            Matrix matrix = new Matrix();
            matrix.postScale(cScaleW, cScaleH);
            // 使用矩阵生成缩放后的图片
            Bitmap canvasTempScaleBitmap = Bitmap
                    .createBitmap(canvasTempBitmap, 0, 0, targetWidth,
                            targetHeight, matrix, true);

            photo = canvasTempScaleBitmap;
        } catch (Exception e) {
            System.out.println("Error1 : " + e.getMessage() + e.toString());
        } finally {
            // Runs on success and on failure, so the caller can no longer use bitmapOrg after this
            // call.
            bitmapOrg.recycle();// 回收图片所占的内存
        }
        return photo;
    }


    /**
     * @param w          剪切图片宽度
     * @param h          剪切图片高度
     * @param maxW       需要最终的图片主宽度
     * @param maxH       需要最终的图片主高度
     */
    public float[] getFitSize(float w, float h, float maxW, float maxH) {
        float imgW = 0;
        float imgH = 0;
        float ml = 0;
        float mt = 0;
        // len is the target's height-to-width ratio; a source at least that tall for its width is
        // fitted to maxW, otherwise to maxH, so the scaled image always covers the target.
        float len = maxH / maxW;
        float ratio = h / w;// 原图的比例，用来判断是按高还是按宽进行缩放
        if (ratio >= len) {
            imgW = maxW;
            imgH = (h / w) * maxW;
            // Tall images are shifted up by a tenth of their scaled height rather than centred;
            // for 100 by 300 into 120 by 80, imgH is 360 and mt is -36.
            mt = (float) (0 - (Math.floor((imgH / 10))));
            // If the shift would leave the bottom above maxH it is dropped; for 120 by 85, imgH 85
            // and mt -8 give 77, below 80, so mt becomes 0.
            if ((imgH + mt) < maxH) {
                mt = 0;
            }
        } else {
            imgH = maxH;
            imgW = (w / h) * maxH;
            // Wide images are centred horizontally, with floor taking half of the overflow.
            ml = (float) (0 - (Math.floor((imgW - maxW) / 2)));
        }
        // Returned as scaled width, scaled height, top offset, left offset, the order
        // clipPartBitmap reads.
        float[] n = new float[4];
        n[0] = imgW;
        n[1] = imgH;
        n[2] = mt;
        n[3] = ml;
        return n;
    }
}
