package com.duowan.lolvideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.system.SysConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The parts of a device that Robolectric's host lacks, for the start and the tests: the stand-in
 * server, activities embedded by ActivityGroup/TabActivity, media info, and
 * waiting for background threads; and what many tests read: the server's videos and requests,
 * the screen the app started, a dialog's buttons.
 */
public final class RoboHost {

	/** Where the stand-in server serves media files. */
	public static final String MEDIA = "http://api.videohost.example:5678/m/";

	private RoboHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() {
		StandInServer.start();
		allowEmbeddedActivities();
		// Every source reports 60000 ms of media and 0 ms preparation delay, so prepare completes
		// at once. A test may replace this after prepare().
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Granted up front so that the app's phone-state reads are permitted.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** SDK 35 refuses LocalActivityManager's launches unless the sdk-sandbox context flag is off. */
	private static void allowEmbeddedActivities() {
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			// The fake wraps the default flags, so only the one flag set below differs from them.
			Object def = Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance();
			Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl").getConstructor(ff).newInstance(def);
			fake.getClass().getMethod("setFlag", String.class, boolean.class)
					.invoke(fake, (String) flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", fake);
		} catch (ReflectiveOperationException e) {
			// A missing class or member fails prepare() at once, instead of failing a later
			// embedded launch.
			throw new IllegalStateException(e);
		}
	}

	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI, "WIFI", true));
	}

	/** A network as a device reports it, with its type name. */
	public static NetworkInfo net(int type, String name, boolean connected) {
		// Subtype 0, available true, and connected set from the flag.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// newInstance takes no type name, so the field is set and getTypeName returns the name
		// given.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Runs the main looper while background threads work, until done or the time is up. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The looper is idled before each check, so results posted to the main thread are
			// applied before done is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// The deadline is checked after the condition, so a condition true at the last poll
			// still counts.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The 20 ms sleep lets background threads run between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and reports failure rather than looping on.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits, without running the main looper, until a background thread has posted this message to the handler. */
	public static void awaitPosted(Object handler, int what) {
		long end = System.currentTimeMillis() + 30000;
		// The main looper is not idled here, because that would handle the message and remove it.
		// The loop spins with yields for at most 30 s.
		while (!((Handler) handler).hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no message " + what + " posted");
			}
			Thread.yield();
		}
	}

	/** The video of the list API (all videos) with this vid, as the stand-in server's feed delivers it. */
	public static Video video(String vid) {
		// Fetches through the app's own provider, so the video carries the fields the app parses.
		for (Video v : VideoProvider.queryVideosByTagX(SysConfig.getVideosByTypeIntf() + "1")) {
			if (v.vid.equals(vid)) {
				return v;
			}
		}
		throw new AssertionError("no video " + vid);
	}

	/** The requests the stand-in server has seen since it had seen from requests. */
	public static List<String> requestsSince(int from) {
		// The copy fixes the list now, so a view of the live list cannot change as the server
		// records more.
		List<String> all = new ArrayList<String>(StandInServer.requests());
		return all.subList(from, all.size());
	}

	/** The class name of the next activity the app started. */
	public static String started() {
		// Takes the start off the queue, so a second call reads the next one. This throws if there
		// is none.
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Clicks a button of the latest alert dialog and runs what the click posts. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the click posted, such as a dismiss or a follow-up screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Activities embedded by an ActivityGroup see their real parent. */
	@Implements(Activity.class)
	public static class ShadowParentActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Returns the framework's mParent field, which embedding sets, rather than the
			// shadow's own answer.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
