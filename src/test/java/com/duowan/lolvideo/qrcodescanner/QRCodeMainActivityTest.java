package com.duowan.lolvideo.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.barcode.screen.MipcaActivityCapture;
import com.duowan.barcode.zxing.encoding.EncodingHandler;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.bt5playengine.BT5InstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeMainActivityTest {

	@Test
	public void scansLooksUpAndPlaysTheVideo() throws Exception {
		RoboHost.prepare();
		String page = "http://videos.example/v/dw1001.html";
		QRCodeMainActivity main = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();
		main.findViewById(R.id.button1).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		MipcaActivityCapture capture = scanned(EncodingHandler.createQRCode(page));
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		TextView msg = (TextView) main.findViewById(R.id.msg_result);
		assertTrue(RoboHost.waitFor(() -> msg.getText().toString().startsWith("vid: dw1001"), 15000));
		main.findViewById(R.id.button2).performClick();
		assertEquals(BT5InstallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void encodesReadableQrCodesWithTheLogoInTheMiddle() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		String page = "http://videos.example/v/sh2002.html";
		QRCodeMainActivity main = Robolectric.buildActivity(QRCodeMainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.encode_ev)).setText(page);
		main.findViewById(R.id.button3).performClick();
		assertEquals(page, decode(((BitmapDrawable) ((ImageView) main.findViewById(R.id.encode_iv)).getDrawable()).getBitmap()));
		assertEquals(page, decode(QRcodeUtils.createQRBitmap(RoboHost.app(), page)));
	}

	private static MipcaActivityCapture scanned(Bitmap code) {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		assertTrue(capture.decodeFrame(QRCodeVideoActivityTest.nv21(code), code.getWidth(), code.getHeight()));
		return capture;
	}

	private static String decode(Bitmap code) {
		return shadowOf(scanned(code)).getResultIntent().getStringExtra("result");
	}
}
