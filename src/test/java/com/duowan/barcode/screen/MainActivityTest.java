package com.duowan.barcode.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	/** An NV21 preview frame (luminance plane, then chroma) showing text as a QR code. */
	public static byte[] frame(String text, int size) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] nv21 = new byte[size * size * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			nv21[i] = (byte) (i >= size * size || !m.get(i % size, i / size) ? 0xff : 0);
		}
		return nv21;
	}

	/** Clicks button1 of a scanner screen, shows frame to the capture screen it opens, and hands back its result. */
	public static MipcaActivityCapture scan(Activity a, byte[] frame, int size) {
		a.findViewById(R.id.button1).performClick();
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), sent.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, sent).setup().get();
		assertTrue(capture.decodeFrame(frame, size, size));
		assertTrue(capture.isFinishing());
		shadowOf(a).receiveResult(sent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return capture;
	}

	@Test
	public void scanShowsTheTextAndTheFrame() throws WriterException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		scan(a, frame("hello scanner", 240), 240);
		assertEquals("hello scanner", ((TextView) a.findViewById(R.id.qrcode_result)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_bitmap)).getDrawable()).getBitmap());
	}
}
