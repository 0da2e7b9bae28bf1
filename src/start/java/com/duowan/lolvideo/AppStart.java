package com.duowan.lolvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TabHost;

import com.duowan.lolvideo.ov.ui.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * activity, so this does that part of the host too. Prints each window's text and saves it as a PNG
 * under target/. System property "tab" (1-6) picks the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RoboHost.ShadowParentActivity.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// the native graphics runtime must load on this thread before image loaders start theirs
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		RoboHost.prepare();
		int tab = Integer.getInteger("tab", 1);
		TabBar tabBar = Robolectric.buildActivity(TabBar.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		int[] buttons = { R.id.radioBtnMain, R.id.radioBtnRank, R.id.radioBtnDL, R.id.radioBtnFavor,
				R.id.radioBtnMore, R.id.radioBtnFB };
		tabBar.findViewById(buttons[tab - 1]).performClick();
		TabHost host = tabBar.getTabHost();
		Intent content = shadowOf(shadowOf(host).getSpecByTag("tab" + tab)).getContentAsIntent();
		Activity screen = Robolectric.buildActivity(content.getComponent().getClassName().equals("")
				? Activity.class : Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class),
				content).setup().get();
		settle(screen);
		show("TabBar", tabBar);
		show(screen.getClass().getSimpleName(), screen);
	}

	/** Lets the screen's background loads finish: its text stops changing for a while. */
	private static void settle(Activity screen) {
		final String[] last = { "" };
		final long[] since = { System.currentTimeMillis() };
		RoboHost.waitFor(() -> {
			String now = text(screen.getWindow().getDecorView());
			if (!now.equals(last[0])) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 2000;
		}, 20000);
	}

	private static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("==== " + name + " ====");
		System.out.println(text(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(saved " + png + ")");
	}

	private static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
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
