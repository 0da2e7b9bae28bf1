/*
 * Renders text as a QR code bitmap and can overlay a smaller image at its centre. createQRCode
 * encodes UTF-8 text at the highest error correction level into a bit matrix and paints it black
 * on white. addCentralBitmapInQRBitmap draws that result and a scaled logo onto a new bitmap,
 * leaving the input unchanged.
 */
package com.duowan.barcode.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

/**
 * 生成二维码图片
 */
public class EncodingHandler {
    private static final int QR_SIZE = 350;
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    public static Bitmap createQRCode(String str) throws WriterException {
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Without this hint, non-ASCII text such as Chinese would not be encoded as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 最高纠错级别，中间盖上图片后仍能识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The matrix includes a quiet zone and can be larger than QR_SIZE when the content needs
        // more modules, so the size is read back from it.
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row-major: y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 在二维码中间画上图片（缩到二维码宽度的1/5），H级纠错可以容下这块遮挡
     */
    public static Bitmap addCentralBitmapInQRBitmap(Bitmap qrBitmap, Bitmap centralBitmap) {
        if (centralBitmap == null) {
            // With no centre image, the same QR bitmap instance is returned.
            return qrBitmap;
        }
        int w = qrBitmap.getWidth();
        int h = qrBitmap.getHeight();
        // For a 350x350 code this gives size 70 and the destination square (140,140) to (210,210).
        int size = Math.min(w, h) / 5;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing onto a new bitmap leaves qrBitmap unchanged.
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        Rect dst = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        // A null source rectangle scales the whole centre image into dst, whatever its
        // proportions.
        canvas.drawBitmap(centralBitmap, null, dst, null);
        return result;
    }
}
