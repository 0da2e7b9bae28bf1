package com.duowan.lolvideo.ov.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import com.duowan.lolvideo.RoboHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host support for TabBar's tabs. Robolectric's TabHost and TabActivity shadows only record the
 * tab specs; these empty shadows give back the real TabHost, which starts each tab's activity
 * through LocalActivityManager and shows its window inside @android:id/tabcontent, as a device
 * does (RoboHost.prepare() allows the embedded starts). Use them with
 * RoboHost.ShadowParentActivity, so the tab activities see TabBar as their parent.
 */
public final class RealTabs {

	/**
	 * Holds only static helpers and shadow classes.
	 */
	private RealTabs() {
	}

	/**
	 * These shadows have no methods, so Robolectric runs the real framework code for each call.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/** Starts the launcher activity TabBar as Android does, with the stand-in server up. */
	public static ActivityController<TabBar> start() {
		RoboHost.prepare();
		// ACTION_MAIN with CATEGORY_LAUNCHER, as the launcher sends it.
		return Robolectric.buildActivity(TabBar.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/** The activity the TabHost started for tab n (1-6), or null if that tab was never shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(TabBar bar, int n) {
		// Tabs are kept by LocalActivityManager under "tab1" to "tab6". The cast is unchecked, so
		// a wrong T fails only where the caller uses it.
		return (T) bar.getLocalActivityManager().getActivity("tab" + n);
	}
}
