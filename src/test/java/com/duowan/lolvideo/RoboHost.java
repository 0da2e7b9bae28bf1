package com.duowan.lolvideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The parts of a device that Robolectric's host lacks, for the start and the tests: the stand-in
 * server, activities embedded by ActivityGroup/TabActivity, media info, and
 * waiting for background threads.
 */
public final class RoboHost {

	private RoboHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() {
		StandInServer.start();
		allowEmbeddedActivities();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** SDK 35 refuses LocalActivityManager's launches unless the sdk-sandbox context flag is off. */
	private static void allowEmbeddedActivities() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			Object def = Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance();
			Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl").getConstructor(ff).newInstance(def);
			fake.getClass().getMethod("setFlag", String.class, boolean.class)
					.invoke(fake, (String) flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", fake);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, "WIFI", true));
	}

	/** A network as a device reports it, with its type name. */
	public static NetworkInfo net(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Runs the main looper while background threads work, until done or the time is up. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Activities embedded by an ActivityGroup see their real parent. */
	@Implements(Activity.class)
	public static class ShadowParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
