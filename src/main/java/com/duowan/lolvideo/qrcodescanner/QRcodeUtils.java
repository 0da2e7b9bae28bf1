/*
 * Static helpers that build a QR code bitmap for a string, with the desktop drawable drawn in its
 * middle. On a WriterException the result is null, so callers must handle a null bitmap. A Context
 * is needed only to read resources.
 */
package com.duowan.lolvideo.qrcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.barcode.zxing.encoding.EncodingHandler;
import com.duowan.lolvideo.R;
import com.google.zxing.WriterException;

public class QRcodeUtils {

	public static Bitmap createQRBitmap(Context context, String QRstr) {
		Bitmap qrBitmap_ = null;
		try {
			qrBitmap_ = EncodingHandler.createQRCode(QRstr);
			Bitmap centralBitmap_ = getBitmapFromResources(context, R.drawable.desktop);
			qrBitmap_ = EncodingHandler.addCentralBitmapInQRBitmap(qrBitmap_, centralBitmap_);
		} catch (WriterException e) {
			e.printStackTrace();
			qrBitmap_ = null;
		}
		return qrBitmap_;
	}

	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

}
