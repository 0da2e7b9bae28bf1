/*
 * Tests the QR scanning flow. A screen's scan button opens MipcaActivityCapture for a result, a
 * code made by EncodingHandler is fed to it as a camera frame, and the decoded text is handed back
 * to the screen. scan() and nv21() are public static so other tests can use the same flow.
 */
package com.duowan.barcode.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.barcode.zxing.encoding.EncodingHandler;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.google.zxing.WriterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A camera preview frame (NV21: the luminance plane, then chroma) showing the bitmap. */
	public static byte[] nv21(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The frame holds w*h luminance bytes followed by w*h/2 chroma bytes. Only luminance is
		// filled, from each pixel's green channel, and chroma stays 0: a black pixel gives 0, a
		// white one 255.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			frame[i] = (byte) ((pixels[i] >> 8) & 0xff);
		}
		return frame;
	}

	/** Clicks a screen's scan button, shows text as a QR code to the capture screen it opens, and hands back its result. */
	public static MipcaActivityCapture scan(Activity a, int button, String text) throws WriterException {
		Bitmap code = EncodingHandler.createQRCode(text);
		a.findViewById(button).performClick();
		// The click must start the capture screen for a result, not with a plain start.
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), sent.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, sent).setup().get();
		// decodeFrame returns true once it reads a code, after which the capture screen finishes
		// with a result.
		assertTrue(capture.decodeFrame(nv21(code), code.getWidth(), code.getHeight()));
		assertTrue(capture.isFinishing());
		// Robolectric does not deliver activity results by itself, so the capture's result code
		// and intent are passed to the calling screen by hand.
		shadowOf(a).receiveResult(sent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	@Test
	public void scanShowsTheTextAndTheFrame() throws WriterException {
		RoboHost.prepare();
		// A 350x350 frame of zero bytes holds no code, so decodeFrame returns false.
		assertFalse(Robolectric.buildActivity(MipcaActivityCapture.class).setup().get().decodeFrame(new byte[350 * 350 * 3 / 2], 350, 350));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		scan(a, R.id.button1, "hello scanner");
		assertEquals("hello scanner", ((TextView) a.findViewById(R.id.qrcode_result)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_bitmap)).getDrawable()).getBitmap());
	}
}
