/*
 * Checks QRCodeVideoActivity's handling of scanned text. A known page URL ends as a one-row video
 * list with the server's title. An unknown page, or text that is not a URL, ends as an error toast
 * that repeats the scanned text and leaves the list empty. The success test scans through the
 * shared helper. The error test skips the scanner and hands the activity a scanner-style result
 * directly.
 */
package com.duowan.lolvideo.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.duowan.barcode.screen.MainActivityTest;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeVideoActivityTest {

	@Test
	public void scansAPageQrCodeAndShowsTheVideoTheServerFinds() throws Exception {
		RoboHost.prepare();
		QRCodeVideoActivity qr = Robolectric.buildActivity(QRCodeVideoActivity.class).setup().get();
		MainActivityTest.scan(qr, R.id.open_scanner, "http://videos.example/v/dw1003.html");
		ListView list = (ListView) qr.findViewById(R.id.videosLV);
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 1, 20000));
		assertEquals("英雄联盟 搞笑集锦 第12期", ((Video) list.getItemAtPosition(0)).title);
	}

	/** An unknown page, or a text that is no URL, gets the server's error. */
	@Test
	public void anUnknownPageOrATextThatIsNoUrlShowsAnError() {
		RoboHost.prepare();
		QRCodeVideoActivity qr = Robolectric.buildActivity(QRCodeVideoActivity.class).setup().get();
		scanned(qr, "http://videos.example/v/none.html");
		assertTrue(RoboHost.waitFor(() -> "获取视频信息失败，异常信息：未找到该视频：http://videos.example/v/none.html"
				.equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The failed lookup must not leave any rows behind.
		assertEquals(0, ((ListView) qr.findViewById(R.id.videosLV)).getCount());

		// Text that is not a URL goes through the same lookup and gets the same error format, with
		// the scanned text in place of the page.
		scanned(qr, "英雄联盟 第12期");
		assertTrue(RoboHost.waitFor(() -> "获取视频信息失败，异常信息：未找到该视频：英雄联盟 第12期"
				.equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	/**
	 * Plays the scanner's part. It clicks open_scanner, takes the intent that click started for a
	 * result, and answers it with RESULT_OK. The answer carries the text under "result" and a 1×1
	 * bitmap under "bitmap", the same extras the capture screen returns.
	 */
	private static void scanned(QRCodeVideoActivity qr, String text) {
		qr.findViewById(R.id.open_scanner).performClick();
		shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", text).putExtra("bitmap", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}
}
