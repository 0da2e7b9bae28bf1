/*
 * Fetches one image with a 15-second connect and read timeout and decodes it. Every failure path
 * returns null, and the stream and connection are closed in all cases.
 */
package com.company.commlib.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.company.commlib.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageGetFromHttp {
    private static final String TAG = ImageGetFromHttp.class.getSimpleName();

    /**
     * 下载并解码图片，失败时返回null
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, including a redirect that is not followed, returns null.
            // Calling getResponseCode again for the log reuses the status already read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.e(TAG, "downloadBitmap " + conn.getResponseCode() + " " + url);
                return null;
            }
            in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, so null also covers a 200 reply
            // with a bad body.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            DebugLog.e(TAG, "downloadBitmap " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
