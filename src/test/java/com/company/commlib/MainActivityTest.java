/*
 * Tests the library's demo MainActivity and the download service it exposes through the static
 * MainActivity.mDownloadService. setUp mounts external storage before building the activity,
 * because downloads land under its comm/cache directory, as cache() builds the path. add() hands
 * the shared Recorder to the service, so tests check the ordered events list it fills. Uploads are
 * confirmed through the DownloadService log tag and StandInServer.diskUploads().
 */
package com.company.commlib;

import static com.duowan.lolvideo.RoboHost.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;

import com.company.commlib.http.DownloaderBean;
import com.company.commlib.http.HttpClientTest.Recorder;
import com.company.commlib.http.IDownloadBinder;
import com.duowan.lolvideo.RoboHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Recorder listener = new Recorder();
	private final List<String> events = listener.events;
	private MainActivity activity;

	@Before
	public void setUp() {
		RoboHost.prepare();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void add(String url, String id) {
		// The id is used as both file id and file name, so the download is saved at cache(id).
		DownloaderBean bean = new DownloaderBean();
		bean.setFileId(id);
		bean.setFileName(id);
		bean.setUrl(url);
		MainActivity.mDownloadService.addDownloadTask(bean, listener);
	}

	private static String cache(String name) {
		return Environment.getExternalStorageDirectory().getPath() + "/comm/cache/" + name;
	}

	@Test
	public void showsItsLayoutAndMenu() {
		assertTrue(activity.findViewById(R.id.img) instanceof ImageView);
		activity.openOptionsMenu(); // what the menu key does
		// The options panel's menu has no public accessor. It is reached by reflection, through
		// the window's getPanelState and then the panel's menu field, so this depends on the
		// platform window's internals.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertEquals(activity.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void downloadsItsImageThenTasksWithProgressAndAnUpload() throws Exception {
		String image = cache("c5038aa9jw1e754goe5a3j20ag07pq31.jpg");
		// Building the activity starts its image download. Completion shows only as a toast naming
		// the cached path, so the test waits for that toast.
		assertTrue(RoboHost.waitFor(() -> ("文件下载完成，路径" + image).equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Bytes 1 to 3 of a PNG file spell PNG after the signature's first byte. This shows the
		// cached file is a PNG despite its .jpg name.
		assertEquals("PNG", new String(Files.readAllBytes(new File(image).toPath()), 1, 3, "ISO-8859-1"));

		IDownloadBinder binder = MainActivity.mDownloadService;
		byte[] seg = StandInServer.media("dw1002-1.mp4");
		add(MEDIA + "dw1002-1.mp4", "seg.mp4");
		assertTrue(RoboHost.waitFor(() -> events.contains("finish 1 " + cache("seg.mp4")), 20000));
		// The first event reports the full length. The update before the final finish event must
		// have reached that same length.
		assertEquals("start " + seg.length, events.get(0));
		assertEquals("update " + seg.length, events.get(events.size() - 2));
		assertTrue(java.util.Arrays.equals(seg, Files.readAllBytes(new File(cache("seg.mp4")).toPath())));

		binder.addUploadTask(cache("seg.mp4"));
		assertEquals(1, binder.getUploadList().size());
		// The upload's result shows only as a log line, so the test waits for the DownloadService
		// tag to log code = 0.
		assertTrue(RoboHost.waitFor(() -> ShadowLog.getLogsForTag("DownloadService").stream()
				.anyMatch(l -> l.msg.equals("code = 0")), 20000));
		// The expected server entry is name, size and the MD5 as lowercase hex; %032x keeps
		// leading zeros so the result is always 32 digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(seg)));
		assertTrue(StandInServer.diskUploads().contains("seg.mp4 " + seg.length + " " + md5));
	}

	@Test
	public void aFailedUrlIsReportedAndCanBeQueuedAgain() {
		add(MEDIA + "missing.mp4", "missing.mp4");
		assertTrue(RoboHost.waitFor(() -> events.contains("error -1"), 20000));
		// Adding the failed URL again must run it a second time rather than drop it as a
		// duplicate. The two error events are the only events, with no start or finish.
		add(MEDIA + "missing.mp4", "missing.mp4");
		assertTrue(RoboHost.waitFor(() -> events.size() == 2, 20000));
		assertEquals("[error -1, error -1]", events.toString());
	}
}
