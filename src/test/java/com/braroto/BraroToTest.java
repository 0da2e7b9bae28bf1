/*
 * Exercises BraroTo's cloud-video calls, its upload queue and its LetvVideoPlayer activity against
 * StandInServer, which records the byte count it received for each video id. Requests go through
 * call(), which blocks until a Reply handler has seen onSuccess or onFailure. Uploads go through
 * upload(), which waits for the LetvUploader task to finish. Assertions read server state back
 * through StandInServer.letvUploads() and the video list, so they check what actually arrived. One
 * test builds a LetvUploader from a hand-written parcel to plant an interrupted upload in the
 * saved queue.
 */
package com.braroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.duowan.lolvideo.RoboHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BraroToTest {

	private final BraroTo braroTo = new BraroTo();

	@Before
	public void setUp() {
		RoboHost.prepare();
		BraroTo.init(RoboHost.app(), "YOUR_USER_KEY", "YOUR_USER_UNIQUE");
		// Runs what init posted to the main looper before the test body starts.
		// uploadBeforeTheServiceIsBoundIsRefused calls init without this idle and gets the
		// not-connected refusal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Upload through the service, list, get, delete a batch, play (update and delete one: LetvDemoTest). */
	@Test
	public void managesUploadsAndPlaysCloudVideos() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Uploads one large and one tiny file. file(size) names each clip after its size, so the
		// two files never overwrite each other.
		for (int size : new int[] {300000, 1000}) {
			LetvUploader u = upload(file(size));
			assertEquals(LetvUploader.LetvUploadStatusFinished, u.getUploadStatus());
			// The server's recorded byte count for the new id must equal the file size, which
			// shows the whole file arrived.
			assertEquals(Long.valueOf(size), StandInServer.letvUploads().get(u.getVideo().getVideoId()));
			ids.add(u.getVideo().getVideoId());
		}
		// Both new ids must appear in the listing, whatever other videos the server already holds.
		assertTrue(videoIds(call(h -> braroTo.getVideoList(0, 100, 1, h)).list).containsAll(ids));
		LetvVideo video = (LetvVideo) call(h -> braroTo.getVideo(ids.get(0), h)).object;
		// ids.get(0) is the first loop pass, so its initial size is the 300000 bytes uploaded
		// there.
		assertEquals(300000L, video.getInitialSize());
		assertEquals(LetvVideo.LetvVideoStatusSuccess, video.getStatus());

		assertTrue(call(h -> braroTo.batchDeleteVideo(ids, h)).ok);
		List<String> left = videoIds(call(h -> braroTo.getVideoList(0, 100, 1, h)).list);
		// Video 10011 must survive the batch delete, so the delete removed only the ids it was
		// given and did not clear the list.
		assertTrue(left.contains("10011"));
		for (String id : ids) {
			assertTrue(!left.contains(id));
		}

		Activity activity = Robolectric.setupActivity(Activity.class);
		// playVideo only starts an intent from the given activity. Robolectric does not launch
		// started activities, so the test takes that intent and builds the player from it.
		braroTo.playVideo("lt7001", activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LetvVideoPlayer player = Robolectric.buildActivity(LetvVideoPlayer.class, intent).setup().get();
		// The VideoView is found as the first child of the first child of the content frame, so
		// this lookup breaks if the player's view nesting changes.
		VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(view);
		// The URI is set only after the player has looked up the video, so the test waits for it
		// before checking.
		assertTrue(RoboHost.waitFor(() -> shadow.getVideoURIString() != null, 20000));
		assertEquals("http://api.videohost.example:5678/m/lt7001-0.mp4", shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	/** A reply with code != 0 reaches onFailure with its message; the player closes on it. */
	@Test
	public void failedRepliesReachOnFailure() {
		// No video 99999 exists on the server, so the reply goes to onFailure and carries the
		// server's message.
		Reply missing = call(h -> braroTo.getVideo("99999", h));
		assertTrue(missing.failed);
		assertEquals("视频不存在", missing.message);
		LetvVideo gone = new LetvVideo();
		gone.setVideoId("99999");
		// updateVideo on the same missing id fails with that same message.
		assertEquals("视频不存在", call(h -> braroTo.updateVideo(gone, h)).message);

		LetvVideoPlayer player = Robolectric.buildActivity(LetvVideoPlayer.class,
				new Intent(RoboHost.app(), LetvVideoPlayer.class).putExtra("videoUnique", "nosuchvu")).setup().get();
		// With an unknown videoUnique the player finishes itself; waitFor polls isFinishing until
		// that happens.
		assertTrue(RoboHost.waitFor(player::isFinishing, 20000));
	}

	/**
	 * Only video files are taken; an upload interrupted in an earlier run (the server holds its
	 * first bytes, the saved queue its token) goes on from the server's size once Wi-Fi connects.
	 */
	@Test
	public void interruptedUploadResumesFromServerSizeOnWifi() throws Exception {
		try {
			// The same clip with a .txt extension is refused at once with a LetvException, before
			// any upload starts.
			braroTo.uploadVideo(file(10).getPath().replace(".mp4", ".txt"), "notes");
			fail();
		} catch (LetvException e) {
			assertEquals("不支持的视频格式", e.getMessage());
		}
		File f = file(200000);
		// Starts an upload by hand with raw HTTP. The init reply's data holds video_id,
		// video_unique, upload_url and token, the fields the parcel below needs.
		JSONObject init = new JSONObject(http("GET", "http://api.braroto.com/open.php?api=video.upload.init&video_name=x&file_size=200000", null)).getJSONObject("data");
		// Posts only the first 120000 of the 200000 bytes, so the server holds 120000 to resume
		// from.
		http("POST", init.getString("upload_url"), Arrays.copyOf(Files.readAllBytes(f.toPath()), 120000));
		String id = init.getString("video_id");
		assertEquals(Long.valueOf(120000), StandInServer.letvUploads().get(id));

		LetvVideo video = new LetvVideo();
		video.setVideoId(id);
		video.setVideoUnique(init.getString("video_unique"));
		video.setInitialSize(f.length());
		// The parcel is written in the order LetvUploader.CREATOR reads it: video, file path,
		// upload URL, token, a long, then the interruption status. If either side's order changes,
		// the restored uploader gets the wrong values.
		Parcel p = Parcel.obtain();
		p.writeParcelable(video, 0);
		p.writeValue(f.getPath());
		p.writeValue(init.getString("upload_url"));
		p.writeValue(init.getString("token"));
		p.writeLong(0);
		p.writeInt(LetvUploader.LetvUploadStatusInterruption);
		// Rewinds the parcel so the CREATOR reads from its first value.
		p.setDataPosition(0);
		BraroTo.getUploadingQueue().add(LetvUploader.CREATOR.createFromParcel(p));
		// saveData persists the queue holding the planted uploader, as an earlier run would have
		// left it.
		BraroTo.saveData();

		RoboHost.wifi();
		RoboHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The server count must reach the full 200000, that is, the remaining 80000 bytes appended
		// to the 120000 already held.
		assertTrue(RoboHost.waitFor(() -> Long.valueOf(200000).equals(StandInServer.letvUploads().get(id)), 20000));
		assertEquals(LetvVideo.LetvVideoStatusSuccess, ((LetvVideo) call(h -> braroTo.getVideo(id, h)).object).getStatus());
		assertTrue(call(h -> braroTo.deleteVideo(id, h)).ok);
	}

	/** The timer or a Wi-Fi broadcast during an upload leaves the queue alone; the next queued upload starts after it. */
	@Test
	public void wifiDuringAnUploadKeepsTheQueueAndTheNextUploadStarts() throws Exception {
		// Wi-Fi is connected before the first upload, so the broadcast below reports a network
		// that is already up.
		RoboHost.wifi();
		LetvUploader first = braroTo.uploadVideo(file(300001).getPath(), "first");
		// holding the main queue stops the upload at its first progress report, its status 1 saved
		synchronized (Looper.getMainLooper().getQueue()) {
			assertTrue(RoboHost.waitFor(() -> first.getUploadSize() > 0, 20000));
			// This broadcast and the second uploadVideo both happen while the first upload is held
			// at its progress report, so each of them meets an upload in progress.
			RoboHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The test thread already owns the queue's monitor, so it can still run the main
			// looper here; only posts from other threads wait for the monitor.
			shadowOf(Looper.getMainLooper()).idle();
			braroTo.uploadVideo(file(1234).getPath(), "second");
		}
		assertTrue(RoboHost.waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED, 20000));
		assertEquals(LetvUploader.LetvUploadStatusFinished, first.getUploadStatus());
		// Once the monitor is released the first upload completes. The 1234-byte file must then
		// reach the server, which shows the queue moved on to the next upload.
		assertTrue(RoboHost.waitFor(() -> StandInServer.letvUploads().containsValue(1234L), 20000));
	}

	/** A camera's upper-case extension is a video too. */
	@Test
	public void uploadsAFileWithAnUpperCaseExtension() throws Exception {
		File f = new File(RoboHost.app().getFilesDir(), "CAMERA.MP4");
		// Moves the generated clip to an upper-case CAMERA.MP4 name in the same directory; the
		// assertion catches a failed rename.
		assertTrue(file(4321).renameTo(f));
		LetvUploader u = upload(f);
		assertEquals(LetvUploader.LetvUploadStatusFinished, u.getUploadStatus());
		assertEquals(Long.valueOf(4321), StandInServer.letvUploads().get(u.getVideo().getVideoId()));
	}

	/** Right after init, before the service is bound, an upload is refused and the queue is empty. */
	@Test
	public void uploadBeforeTheServiceIsBoundIsRefused() throws Exception {
		// Clearing the static uploadService and calling init without idling the looper recreates
		// the state just after startup, before the service connects.
		ReflectionHelpers.setStaticField(BraroTo.class, "uploadService", null);
		BraroTo.init(RoboHost.app(), "YOUR_USER_KEY", "YOUR_USER_UNIQUE");
		assertTrue(BraroTo.getUploadingQueue().isEmpty());
		try {
			braroTo.uploadVideo(file(10).getPath(), "early");
			fail();
		} catch (LetvException e) {
			assertEquals("上传服务未连接，请稍后再试", e.getMessage());
		}
	}

	/** A dialog over the player pauses and resumes it without a stop: playback goes on. */
	@Test
	public void playerPlaysAgainAfterAPauseWithoutStop() {
		ActivityController<LetvVideoPlayer> c = Robolectric.buildActivity(LetvVideoPlayer.class,
				new Intent(RoboHost.app(), LetvVideoPlayer.class).putExtra("videoUnique", "lt7001")).setup();
		VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowVideoView shadow = shadowOf(view);
		assertTrue(RoboHost.waitFor(() -> shadow.getVideoURIString() != null, 20000));
		// pause() then resume() with no stop, as a dialog over the player causes; the video must
		// still be in the START state afterwards.
		c.pause().resume();
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	/** A request made straight to the stand-in, as an earlier run of the uploader made it. */
	private static String http(String method, String url, byte[] file) throws Exception {
		// The multipart body uses the fixed boundary ***** and a single form field named
		// video_file. getInputStream throws on an error status, which fails the calling test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (file != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
			try (OutputStream out = c.getOutputStream()) {
				out.write("--*****\r\nContent-Disposition: form-data; name=\"video_file\"\r\n\r\n".getBytes("UTF-8"));
				out.write(file);
				out.write("\r\n--*****--\r\n".getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static File file(int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding Random with the size makes the content repeatable: the same size always gives
		// the same bytes under the same name.
		new Random(size).nextBytes(b);
		File f = new File(RoboHost.app().getFilesDir(), "clip" + size + ".mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
		return f;
	}

	/** Uploads through BraroTo and waits until the uploader's task has ended. */
	private LetvUploader upload(File f) throws Exception {
		LetvUploader u = braroTo.uploadVideo(f.getPath(), f.getName());
		assertTrue(RoboHost.waitFor(() -> u.getStatus() == AsyncTask.Status.FINISHED, 20000));
		return u;
	}

	/**
	 * Records which of the two callbacks fired. call() polls these flags to know the request has
	 * ended.
	 */
	static class Reply extends LetvResultHandler {
		boolean ok, failed;

		@Override
		public void onSuccess() {
			ok = true;
		}

		@Override
		public void onFailure() {
			failed = true;
		}
	}

	/** Runs a request and waits for its success or failure callback. */
	static Reply call(Consumer<LetvResultHandler> request) {
		Reply r = new Reply();
		request.accept(r);
		// If neither flag is set within 20000 ms, waitFor returns false and the assertion fails
		// the test.
		assertTrue(RoboHost.waitFor(() -> r.ok || r.failed, 20000));
		return r;
	}

	private static List<String> videoIds(List<?> videos) {
		List<String> ids = new ArrayList<String>();
		for (Object v : videos) {
			// Each element is cast to LetvVideo, so a list holding any other type throws
			// ClassCastException.
			ids.add(((LetvVideo) v).getVideoId());
		}
		return ids;
	}
}
