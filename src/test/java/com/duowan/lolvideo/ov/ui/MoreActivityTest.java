/*
 * Opens the More screen as the fifth tab of the real TabBar. The test reads its version label and
 * runs a manual update check. It then follows the two entries that start other screens: play
 * records and the QR screen.
 */
package com.duowan.lolvideo.ov.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.qrcodescanner.QRCodeVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class MoreActivityTest {

	@Test
	public void showsTheVersionChecksForUpdatesAndOpensPlayRecordsAndTheQrScreen() {
		TabBar bar = RealTabs.start().get();
		bar.findViewById(R.id.radioBtnMore).performClick();
		MoreActivity more = RealTabs.tab(bar, 5);
		// Unlike the feedback tab's label, this label holds only the version name, with no code
		// after it.
		assertEquals("v1.0", ((TextView) more.findViewById(R.id.about_version_code)).getText().toString());

		more.findViewById(R.id.check_update).performClick();
		// The update answer arrives through the main looper, so the looper is idled before the
		// toast is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.visitRecords).performClick();
		// Each click is checked against RoboHost.started() right away, so the second check sees
		// the QR screen and not the records screen.
		assertEquals(PlayRecordActivity.class.getName(), RoboHost.started());
		more.findViewById(R.id.scanQRcode).performClick();
		assertEquals(QRCodeVideoActivity.class.getName(), RoboHost.started());
	}
}
