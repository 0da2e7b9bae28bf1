/*
 * Callback that receives the finished bitmap, possibly null, with its URL.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;

public interface ImageLoadedListener {
    public void imageLoadFinished(Bitmap bitmap, String imgPath);
}
