/*
 * Drives QRCodeMainActivity through its two paths in Robolectric. The first path scans a page URL,
 * waits for the looked-up video id to appear in the result text, and then sends play on to the
 * install screen. The second path encodes a typed page into a QR image. Each image is checked by
 * decoding it with the real capture activity's frame decoder.
 */
package com.duowan.lolvideo.qrcodescanner;

import static com.duowan.barcode.screen.MainActivityTest.nv21;
import static com.duowan.barcode.screen.MainActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.barcode.screen.MipcaActivityCapture;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.bt5playengine.BT5InstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeMainActivityTest {

	@Test
	public void scansLooksUpAndPlaysTheVideo() throws Exception {
		RoboHost.prepare();
		QRCodeMainActivity main = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();
		// The scan helper from MainActivityTest gets the activity, the button that opens its
		// scanner and the text the scan should yield.
		scan(main, R.id.button1, "http://videos.example/v/dw1001.html");
		TextView msg = (TextView) main.findViewById(R.id.msg_result);
		// RoboHost.waitFor gets the condition and a limit of 15000. The test fails if it returns
		// false, so a lookup that never answers fails here instead of hanging.
		assertTrue(RoboHost.waitFor(() -> msg.getText().toString().startsWith("vid: dw1001"), 15000));
		main.findViewById(R.id.button2).performClick();
		assertEquals(BT5InstallActivity.class.getName(), RoboHost.started());
	}

	@Test
	public void encodesReadableQrCodesWithTheLogoInTheMiddle() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		String page = "http://videos.example/v/sh2002.html";
		QRCodeMainActivity main = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.encode_ev)).setText(page);
		main.findViewById(R.id.button3).performClick();
		assertEquals(page, decode(((BitmapDrawable) ((ImageView) main.findViewById(R.id.encode_iv)).getDrawable()).getBitmap()));
		// Both the image shown in encode_iv and a bitmap made directly by QRcodeUtils must decode
		// back to the exact page text.
		assertEquals(page, decode(QRcodeUtils.createQRBitmap(RoboHost.app(), page)));
	}

	/**
	 * Decodes a bitmap by building a fresh MipcaActivityCapture and passing the NV21 form of the
	 * bitmap and its size to decodeFrame. Then it reads the "result" extra from the result intent
	 * the capture screen set. It fails at once if decodeFrame reports no code.
	 */
	private static String decode(Bitmap code) {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		assertTrue(capture.decodeFrame(nv21(code), code.getWidth(), code.getHeight()));
		return shadowOf(capture).getResultIntent().getStringExtra("result");
	}
}
