/*
 * Drives the feedback screen as the sixth tab of the real TabBar host. The test opens the tab
 * through its radio button and checks the version label. It checks the update result shown when
 * the screen opens, then a second update check started from the version entry. Last, it checks
 * that the screen's back control sends the user home, as the other tabs do.
 */
package com.duowan.lolvideo.ov.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class })
public class FeedbackActivityTest {

	@Test
	public void showsTheVersionChecksForUpdatesAndBackLeavesLikeTheOtherTabs() {
		TabBar bar = RealTabs.start().get();
		bar.findViewById(R.id.radioBtnFB).performClick();
		FeedbackActivity feedback = RealTabs.tab(bar, 6);
		String version = ((TextView) feedback.findViewById(R.id.umeng_fb_conversation_version_vs)).getText().toString();
		assertTrue(version, version.endsWith("v1.0,1"));
		// Idling the main looper lets the update check begun when the screen opened post its toast
		// before the toast text is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// The count is taken first, so the second check is proven by exactly one more toast,
		// whatever its text.
		int toasts = ShadowToast.shownToastCount();
		feedback.findViewById(R.id.umeng_fb_conversation_version_entry).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		feedback.findViewById(R.id.umeng_fb_back).performClick();
		// The home start is read from the bar's shadow, because the tab's parent is the TabBar.
		assertTrue(shadowOf((Activity) bar).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
