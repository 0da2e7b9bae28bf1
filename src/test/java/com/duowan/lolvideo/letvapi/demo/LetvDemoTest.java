/*
 * Runs the demo screens of the video cloud client against StandInServer. Each screen is built by
 * start from the intent the previous one recorded, and the target class is checked before it
 * opens. A video pick is fed back with receiveResult. A MatrixProvider registered under a content
 * authority answers the query that turns the picked URI into a file path. Waits go through
 * RoboHost.waitFor because list loads, uploads, edits and deletes end on background threads.
 */
package com.duowan.lolvideo.letvapi.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroto.BraroTo;
import com.braroto.LetvResultHandler;
import com.braroto.LetvUploader;
import com.braroto.LetvVideo;
import com.braroto.LetvVideoPlayer;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LetvDemoTest {

	@Before
	public void setUp() {
		RoboHost.prepare();
	}

	/** The demo list with thumbnails, upload, queue, detail (edit, play) and a row's delete. */
	@Test
	public void demoScreensListUploadQueueEditPlayDelete() throws Exception {
		VideoListActivity list = start(VideoListActivity.class, new Intent(RoboHost.app(), VideoListActivity.class));
		ListView videos = (ListView) list.findViewById(R.id.video_list);
		// The adapter appears once the list has loaded, so its presence marks the end of the
		// fetch.
		assertTrue(RoboHost.waitFor(() -> videos.getAdapter() != null, 20000));
		ImageView thumb = (ImageView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.image);
		// Each thumbnail starts as the default_img placeholder; the wait ends only when a bitmap
		// from another source, the fetched image, has been set.
		assertTrue(RoboHost.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.default_img, 20000));

		list.findViewById(R.id.upload_video).performClick();
		UploadActivity upload = start(UploadActivity.class, shadowOf(list).getNextStartedActivity());
		upload.findViewById(R.id.select).performClick();
		File clip = pickableVideo();
		// The picked URI is a media row, and pickableVideo's provider answers it with clip's path
		// in the DATA column, which the screen then shows.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		assertEquals(clip.getPath(), ((TextView) upload.findViewById(R.id.video_path)).getText().toString());
		upload.findViewById(R.id.upload).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog reaches 100 when the background upload completes.
		assertTrue(RoboHost.waitFor(() -> progress.getProgress() == 100, 20000));

		list.findViewById(R.id.uploading_queue).performClick();
		QueueActivity queue = start(QueueActivity.class, shadowOf(list).getNextStartedActivity());
		ListView queued = (ListView) queue.findViewById(R.id.queue);
		// The latest upload is the last row of the queue.
		View row = queued.getAdapter().getView(queued.getAdapter().getCount() - 1, null, queued);
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
		// The status line shows the upload's status code, 10, after its label.
		assertEquals("状态：10", ((TextView) row.findViewById(R.id.upload_status)).getText().toString());

		// A fresh list screen fetches again, so the clip just uploaded is among its items.
		VideoListActivity again = start(VideoListActivity.class, new Intent(RoboHost.app(), VideoListActivity.class));
		ListView videos2 = (ListView) again.findViewById(R.id.video_list);
		assertTrue(RoboHost.waitFor(() -> videos2.getAdapter() != null, 20000));
		int pos = position(videos2.getAdapter(), "clip.mp4");
		LetvVideo uploaded = (LetvVideo) videos2.getAdapter().getItem(pos);
		// The row click opens DetailActivity; its video_unique field is filled from the cloud and
		// must match the list item's value.
		videos2.performItemClick(null, pos, pos);
		DetailActivity detail = start(DetailActivity.class, shadowOf(again).getNextStartedActivity());
		TextView unique = (TextView) detail.findViewById(R.id.video_unique);
		assertTrue(RoboHost.waitFor(() -> uploaded.getVideoUnique().equals(unique.getText().toString()), 20000));
		detail.findViewById(R.id.update).performClick();
		assertTrue(RoboHost.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		detail.findViewById(R.id.play).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(LetvVideoPlayer.class.getName(), play.getComponent().getClassName());
		// The player is started with the video's unique id under the videoUnique extra.
		assertEquals(uploaded.getVideoUnique(), play.getStringExtra("videoUnique"));

		int count = videos2.getAdapter().getCount();
		videos2.getAdapter().getView(pos, null, videos2).findViewById(R.id.delete).performClick();
		// The delete counts as done when the list has one row fewer, and position confirms that
		// clip.mp4 is gone.
		assertTrue(RoboHost.waitFor(() -> videos2.getAdapter().getCount() == count - 1, 20000));
		assertEquals(-1, position(videos2.getAdapter(), "clip.mp4"));
	}

	/** When the cloud no longer has a video, its detail shows the copy saved on an earlier visit. */
	@Test
	public void detailFallsBackToSavedCopyWhenCloudFails() throws Exception {
		// A main-looper run follows init, so anything init posted is done before the upload
		// starts.
		BraroTo.init(RoboHost.app(), VideoListActivity.USER_KEY, VideoListActivity.USER_UNIQUE);
		shadowOf(Looper.getMainLooper()).idle();
		LetvUploader upload = new BraroTo().uploadVideo(pickableVideo().getPath(), "saved.mp4");
		// LetvUploader is an AsyncTask, and FINISHED means the upload and its result handling are
		// over.
		assertTrue(RoboHost.waitFor(() -> upload.getStatus() == AsyncTask.Status.FINISHED, 20000));
		Intent intent = new Intent(RoboHost.app(), DetailActivity.class).putExtra("videoId", upload.getVideo().getVideoId());
		TextView name = (TextView) start(DetailActivity.class, intent).findViewById(R.id.video_name);
		// This first visit loads the video from the cloud and saves the copy the second visit
		// falls back on.
		assertTrue(RoboHost.waitFor(() -> "saved.mp4".equals(name.getText().toString()), 20000));

		boolean[] deleted = new boolean[1];
		// Deletes the video only on the cloud, leaving the saved copy in place.
		new BraroTo().deleteVideo(upload.getVideo().getVideoId(), new LetvResultHandler() {
			@Override
			public void onSuccess() {
				deleted[0] = true;
			}
		});
		assertTrue(RoboHost.waitFor(() -> deleted[0], 20000));
		TextView saved = (TextView) start(DetailActivity.class, intent).findViewById(R.id.video_name);
		// The second visit fails to load from the cloud, shows the load-failure toast and fills
		// the name from the saved copy.
		assertTrue(RoboHost.waitFor(() -> "网络加载失败，加载本地数据！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals("saved.mp4", saved.getText().toString());
	}

	/** A video picked from a provider that gives no file path (or no row data at all) leaves the screen as it was. */
	@Test
	public void pickWithoutAFilePathKeepsTheScreen() throws Exception {
		UploadActivity upload = start(UploadActivity.class, new Intent(RoboHost.app(), UploadActivity.class));
		upload.findViewById(R.id.select).performClick();
		Intent picker = shadowOf(upload).getNextStartedActivity();
		// This provider returns a display name but no DATA column, so the URI gives no file path.
		ShadowContentResolver.registerProviderInternal("cloud.docs", new MatrixProvider(OpenableColumns.DISPLAY_NAME, "clip.mp4"));
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.docs/document/7")));
		// An authority with no registered provider gives no row at all. Both picks must leave
		// video_path empty and end with the no-path toast.
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.such.provider/7")));
		assertEquals("无法读取所选视频的文件路径", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) upload.findViewById(R.id.video_path)).getText().toString());
	}

	/**
	 * A wrong navigation fails on the class check here, before the activity is built and resumed.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Linear search by video name; returns -1 when no item matches, which the check after the
	 * delete relies on.
	 */
	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((LetvVideo) adapter.getItem(i)).getVideoName())) {
				return i;
			}
		}
		return -1;
	}

	/** A video file on the device and the system media store's row for it. */
	private static File pickableVideo() throws Exception {
		// Writes the bytes StandInServer holds under clip into the app's files directory, so the
		// upload reads a real file.
		File clip = new File(RoboHost.app().getFilesDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(StandInServer.media("clip"));
		}
		ShadowContentResolver.registerProviderInternal("media", new MatrixProvider(MediaStore.Video.Media.DATA, clip.getPath()));
		return clip;
	}

	/** A provider answering every query with one row of one column. */
	private static class MatrixProvider extends ContentProvider {
		private final String column;
		private final String value;

		MatrixProvider(String column, String value) {
			this.column = column;
			this.value = value;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and order: every query gets exactly one row
		 * holding the configured column's value.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {column});
			c.addRow(new Object[] {value});
			return c;
		}

		public String getType(Uri uri) {
			return "video/mp4";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
