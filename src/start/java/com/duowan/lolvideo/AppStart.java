package com.duowan.lolvideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.lolvideo.ov.ui.RealTabs;
import com.duowan.lolvideo.ov.ui.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as Android would: DwApplication, then the manifest's launcher activity TabBar, with
 * the stand-in server up and the hosts file in force. Robolectric's TabHost does not start a tab's
 * activity, so the real TabHost is put back (RealTabs): it starts the tab's activity inside TabBar, as
 * a device does. Prints the window's text and saves it as target/TabBar-tab<N>.png. System property
 * "tab" (1-6) picks the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RoboHost.ShadowParentActivity.class, RealTabs.Host.class,
		RealTabs.Spec.class, RealTabs.Tabs.class })
public class AppStart {

	// Starts the app on the chosen tab, waits for the screen to settle, then prints and saves it.
	@Test
	public void start() throws Exception {
		// the native graphics runtime and its JNI constants (first used by BitmapFactory) must load on
		// this thread before the image loaders' threads use them
		File probe = File.createTempFile("probe", ".png");
		probe.deleteOnExit();
		try (OutputStream out = new FileOutputStream(probe)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Decoding is what loads the runtime, so the PNG is written first to give it a real file
		// to read.
		BitmapFactory.decodeFile(probe.getPath());
		// Defaults to tab 1. A value outside 1-6 makes buttons[tab - 1] throw
		// ArrayIndexOutOfBoundsException.
		int tab = Integer.getInteger("tab", 1);
		TabBar tabBar = RealTabs.start().get();
		int[] buttons = { R.id.radioBtnMain, R.id.radioBtnRank, R.id.radioBtnDL, R.id.radioBtnFavor,
				R.id.radioBtnMore, R.id.radioBtnFB };
		tabBar.findViewById(buttons[tab - 1]).performClick();
		settle(tabBar);
		show("TabBar-tab" + tab, tabBar);
	}

	/** Lets the screen's background loads finish: its text stops changing for a while. */
	private static void settle(Activity screen) {
		// Arrays hold the state the lambda updates, because captured locals must stay effectively
		// final.
		final String[] last = { "" };
		final long[] since = { System.currentTimeMillis() };
		RoboHost.waitFor(() -> {
			String now = text(screen.getWindow().getDecorView());
			if (!now.equals(last[0])) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			// The screen counts as settled once its text has not changed for more than 2 s.
			// waitFor's result is ignored, so after 20 s a screen that never settles is still
			// shown.
			return System.currentTimeMillis() - since[0] > 2000;
		}, 20000);
	}

	private static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("==== " + name + " ====");
		System.out.println(text(root));
		// The root must be laid out already: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist, because FileOutputStream does not create it.
		File png = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved " + png + ")");
	}

	private static String text(View view) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty texts add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(text(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
