package com.duowan.lolvideo.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.duowan.barcode.screen.MipcaActivityCapture;
import com.duowan.barcode.zxing.encoding.EncodingHandler;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeVideoActivityTest {

	@Test
	public void scansAPageQrCodeAndShowsTheVideoTheServerFinds() throws Exception {
		RoboHost.prepare();
		QRCodeVideoActivity qr = Robolectric.buildActivity(QRCodeVideoActivity.class).setup().get();
		qr.findViewById(R.id.open_scanner).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
		assertEquals(1, scan.requestCode);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		Bitmap code = EncodingHandler.createQRCode("http://videos.example/v/dw1003.html");
		assertFalse(capture.decodeFrame(new byte[350 * 350 * 3 / 2], 350, 350));
		assertTrue(capture.decodeFrame(nv21(code), code.getWidth(), code.getHeight()));
		assertTrue(capture.isFinishing());

		shadowOf(qr).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		ListView list = (ListView) qr.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 1, 20000));
		assertEquals("英雄联盟 搞笑集锦 第12期", ((Video) list.getItemAtPosition(0)).title);
	}

	@Test
	public void anUnknownPageShowsTheServersError() {
		RoboHost.prepare();
		QRCodeVideoActivity qr = Robolectric.buildActivity(QRCodeVideoActivity.class).setup().get();
		qr.findViewById(R.id.open_scanner).performClick();
		shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://videos.example/v/none.html")
						.putExtra("bitmap", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertTrue(RoboHost.waitFor(() -> "获取视频信息失败，异常信息：未找到该视频：http://videos.example/v/none.html"
				.equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(0, ((ListView) qr.findViewById(R.id.videosLV)).getCount());
	}

	/** A camera preview frame (NV21: the luminance plane, then chroma) showing the bitmap. */
	static byte[] nv21(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			frame[i] = (byte) ((pixels[i] >> 8) & 0xff);
		}
		return frame;
	}
}
