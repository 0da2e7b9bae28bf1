/*
 * Uploads one local video file to the Letv cloud as a background task, and keeps enough state to
 * continue an interrupted upload. doInBackground chooses the path from uploadStatus. A waiting
 * upload calls init, which gets an upload URL, token and video ids. An interrupted or resuming
 * upload calls resumeUpload, which sends the saved token and gets a fresh URL and the byte count
 * the server already has. Both paths then stream the file from that offset in uploadFrom, and
 * every status change goes through setUploadStatus. Progress and completion reach the caller only
 * through the optional Callback, and the object can be parcelled without its callback.
 */
package com.braroto;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 乐视视频上传
 * 
 */
public class LetvUploader extends AsyncTask<Object, Integer, String> implements Parcelable {

	/**
	 * 上传等待中
	 */
	public static final int LetvUploadStatusWaiting = -1;
	/**
	 * 上传失败
	 */
	public static final int LetvUploadStatusFailed = -2;
	/**
	 * 正在上传
	 */
	public static final int LetvUploadStatusUploading = 1;
	/**
	 * 暂停上传
	 */
	public static final int LetvUploadStatusPause = 3;
	/**
	 * 恢复上传
	 */
	public static final int LetvUploadStatusResumming = 4;
	/**
	 * 取消上传
	 */
	public static final int LetvUploadStatusCancel = 5;
	/**
	 * 中断上传
	 */
	public static final int LetvUploadStatusInterruption = 6;
	/**
	 * 上传完成
	 */
	public static final int LetvUploadStatusFinished = 10;
	/**
	 * Rebuilds an uploader through the private Parcel constructor; the restored instance has a
	 * null callback because writeToParcel never writes one.
	 */
	public static final Parcelable.Creator<LetvUploader> CREATOR = new Parcelable.Creator<LetvUploader>() {
		public LetvUploader createFromParcel(Parcel source) {
			return new LetvUploader(source);
		}

		public LetvUploader[] newArray(int size) {
			return new LetvUploader[size];
		}
	};
	/**
	 * Holds the name and initialSize set at construction, plus the video id and unique key that
	 * init fills in.
	 */
	private LetvVideo video;
	private String localPath;
	/**
	 * init sets both uploadUrl and token; resumeUpload replaces only uploadUrl and sends the saved
	 * token back to the server.
	 */
	private String uploadUrl;
	private String token;
	/**
	 * Byte offset reached so far. resumeUpload resets it to the server's upload_size, and
	 * uploadFrom grows it as chunks go out.
	 */
	private long uploadSize = 0;
	/**
	 * Starting at waiting means the first execution of the task goes through init.
	 */
	private int uploadStatus = LetvUploadStatusWaiting;
	private Callback callback = null;

	public LetvUploader() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other scrambles every later field.
	 */
	private LetvUploader(Parcel in) {
		video = (LetvVideo) in.readParcelable(LetvUploader.class.getClassLoader());
		localPath = (String) in.readValue(LetvUploader.class.getClassLoader());
		uploadUrl = (String) in.readValue(LetvUploader.class.getClassLoader());
		token = (String) in.readValue(LetvUploader.class.getClassLoader());
		uploadSize = in.readLong();
		uploadStatus = in.readInt();
	}

	/**
	 * initialSize comes from the file length now; per File.length a missing file gives 0, and
	 * uploadFrom later divides by this value.
	 */
	public LetvUploader(String localPath, String videoName) {
		this.localPath = localPath;
		this.video = new LetvVideo();
		video.setVideoName(videoName);
		File file = new File(localPath);
		video.setInitialSize(file.length());
	}

	public LetvVideo getVideo() {
		return video;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	/**
	 * 同时保存队列
	 */
	private void setUploadStatus(int status) {
		// Every status change in this class passes through here, so BraroTo.saveData() runs on
		// each transition, including those made on the worker thread.
		uploadStatus = status;
		BraroTo.saveData();
	}

	public long getUploadSize() {
		return uploadSize;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void cancel() {
		// The status is set before cancel(true) interrupts the worker, so it is already visible to
		// callers; AsyncTask skips onPostExecute for a cancelled task.
		setUploadStatus(LetvUploadStatusCancel);
		super.cancel(true);
	}

	public void pause() {
		setUploadStatus(LetvUploadStatusPause);
		super.cancel(true);
	}

	public void resume() {
		// Only marks the upload as resuming and starts nothing; a later execution in this state
		// goes to resumeUpload.
		setUploadStatus(LetvUploadStatusResumming);
	}

	/**
	 * 中断
	 */
	protected void interrupt() {
		setUploadStatus(LetvUploadStatusInterruption);
		super.cancel(true);
	}

	private void failure(String msg) {
		Log.e("LETV", msg);
		setUploadStatus(LetvUploadStatusFailed);
	}

	private void success() {
		Log.i("LETV", "上传成功");
		// uploadNext runs only after the finished status has been set and saved.
		setUploadStatus(LetvUploadStatusFinished);
		BraroTo.uploadNext();
	}

	/**
	 * 开始上传视频
	 * 
	 */
	private void uploadFrom(long skipSize) {
		Log.i("LETV", "开始上传");
		setUploadStatus(LetvUploadStatusUploading);

		// The body is one multipart part named video_file: the opening boundary line, two header
		// lines, a blank line, the raw file bytes, then CRLF and the closing boundary with
		// trailing dashes.
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		File file = new File(localPath);
		String filename = file.getName();
		// The file name is URL-encoded before it goes into the Content-Disposition header.
		String newName = URLEncoder.encode(filename);

		HttpURLConnection conn = null;
		DataOutputStream outputStream = null;
		FileInputStream inputStream = null;
		try {
			// 创建网络链接
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Chunked streaming sends the body in 4096-byte chunks, so the whole file need not be
			// buffered to learn its length.
			conn.setChunkedStreamingMode(4096);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "BraroTo-Android");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// 网络输出流
			outputStream = new DataOutputStream(conn.getOutputStream());

			// 输出视频文件参数
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"video_file\";" + "filename=\"" + newName + "\"" + lineEnd);
			outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			outputStream.writeBytes(lineEnd);

			// 读取视频文件到输出流
			inputStream = new FileInputStream(file);

			// Counting starts at the resume offset, and the stream skips the same number of bytes,
			// so only the tail the server lacks is sent.
			uploadSize = skipSize;
			if (skipSize > 0) {
				inputStream.skip(skipSize);
			}

			// The buffer is sized once from the first available() value, capped at 256 KiB. Each
			// read then asks for min(available(), 256 KiB) bytes, and the loop ends when a read
			// returns 0 or -1.
			int available = inputStream.available();
			int maxBufferSize = 256 * 1024;
			int bufferSize = Math.min(available, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			int counter = inputStream.read(buffer, 0, bufferSize);
			while (counter > 0) {
				// 计数上传大小和进度
				uploadSize += counter;
				// Percentage of the whole file: 5,242,880 of 20,971,520 bytes gives 25. A zero
				// initialSize throws ArithmeticException, which the catch turns into the
				// interrupted status. The second progress value is uploadSize narrowed to int.
				int progress = (int) (uploadSize * 100 / video.getInitialSize());
				publishProgress(progress, (int) uploadSize);

				// 输出流写入
				outputStream.write(buffer, 0, counter);

				available = inputStream.available();
				bufferSize = Math.min(available, maxBufferSize);

				counter = inputStream.read(buffer, 0, bufferSize);
			}

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// The streams are closed and nulled before the response is read, so the finally block
			// does not close them again.
			inputStream.close();
			inputStream = null;
			outputStream.flush();
			outputStream.close();
			outputStream = null;

			// 输出回复
			int responseCode = conn.getResponseCode();
			// The JSON code decides the outcome: an HTTP 200 whose body has another code still
			// ends as failed, with the server message logged.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}

				JSONObject rs = new JSONObject(sb.toString());
				Log.d("LETV", rs.toString());

				int code = rs.getInt("code");
				if (code == LetvConstant.RESPONSE_SUCCESS) {
					success();
				} else {
					String message = rs.getString("message");
					String msg = "上传失败，响应 code=" + code + ", message=" + message;
					failure(msg);
				}
			} else {
				failure("上传失败，HTTP responseCode=" + responseCode);
			}
		} catch (Exception e) {
			// Any exception here, including a JSON parse error, marks the upload interrupted, and
			// doInBackground routes that status to resumeUpload.
			setUploadStatus(LetvUploadStatusInterruption);
			e.printStackTrace();
			Log.e("LETV", "上传中断，Exception: " + e.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void init() {
		// Requests a new upload session with the video name and size; on success it stores the
		// URL, token and ids, then uploads from byte 0.
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_UPLOAD_INIT);
		params.put("video_name", video.getVideoName());
		params.put("file_size", String.valueOf(video.getInitialSize()));
		// The query string comes from LetvSign.signForParams over the common params plus these
		// three entries.
		String url = LetvConstant.SERVER_URL + "?" + LetvSign.signForParams(params);
		Log.i("LETV", "url = " + url);

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}

				JSONObject rs = new JSONObject(sb.toString());
				int code = rs.getInt("code");
				if (code == LetvConstant.RESPONSE_SUCCESS) {
					JSONObject data = rs.getJSONObject("data");
					uploadUrl = data.getString("upload_url");
					token = data.getString("token");
					video.setVideoId(data.getString("video_id"));
					video.setVideoUnique(data.getString("video_unique"));

					uploadSize = 0;
					uploadFrom(uploadSize);
				} else {
					String message = rs.getString("message");
					String msg = "上传初始化失败：响应 code=" + code + ", message=" + message;
					failure(msg);
				}
			} else {
				// A non-200 status or any exception puts the status back to waiting, so the next
				// execution retries init; only a non-success server code marks the upload failed.
				setUploadStatus(LetvUploadStatusWaiting);
				Log.i("LETV", "上传初始化失败：HTTP status=" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setUploadStatus(LetvUploadStatusWaiting);
			Log.i("LETV", "上传初始化失败: 稍后重试");
		} finally {
			// Shutting down the connection manager releases the client's connections on every
			// path, success or failure.
			httpclient.getConnectionManager().shutdown();
		}
	}

	private void resumeUpload() {
		// Sends the token saved by init to learn where and from which byte to continue; on success
		// uploadFrom starts at the returned upload_size.
		Map<String, String> params = LetvSign.commonParams();
		params.put("api", LetvConstant.API_UPLOAD_RESUME);
		params.put("token", token);
		String url = LetvConstant.SERVER_URL + "?" + LetvSign.signForParams(params);
		Log.i("LETV", "url = " + url);

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}

				JSONObject rs = new JSONObject(sb.toString());
				int code = rs.getInt("code");
				if (code == LetvConstant.RESPONSE_SUCCESS) {
					JSONObject data = rs.getJSONObject("data");
					uploadUrl = data.getString("upload_url");

					uploadSize = data.getLong("upload_size");
					uploadFrom(uploadSize);
				} else {
					// Each failure in this method sets the resuming status, so the next execution
					// tries resumeUpload again instead of starting a fresh session with init.
					setUploadStatus(LetvUploadStatusResumming);
					String message = rs.getString("message");
					String msg = "续传初始化失败，响应 code=" + code + ", message=" + message;
					Log.i("LETV", msg);
				}
			} else {
				setUploadStatus(LetvUploadStatusResumming);
				Log.i("LETV", "续传初始化失败，HTTP status=" + status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setUploadStatus(LetvUploadStatusResumming);
			Log.i("LETV", "续传初始化失败: 稍后重试");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	void startUpload() {
		init();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Waiting starts a new session, and interrupted or resuming continues one; paused,
		// cancelled, failed, finished and uploading states do nothing, and the result is always
		// null.
		if (uploadStatus == LetvUploadStatusWaiting) {
			startUpload();
		} else if (uploadStatus == LetvUploadStatusInterruption || uploadStatus == LetvUploadStatusResumming) {
			resumeUpload();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The progress values are ignored; the callback reads the current state through the
		// getters.
		if (callback != null) {
			callback.onStateChanged(this);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i("LETV", "onPostExecute() uploadStatus=" + uploadStatus);
		// Runs only when the task was not cancelled, so this final notice follows finished,
		// failed, waiting or resuming outcomes.
		if (callback != null) {
			callback.onStateChanged(this);
		}
	}

	public static interface Callback {
		public void onStateChanged(LetvUploader uploader);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the order the Parcel constructor reads back; the callback is left
		// out.
		dest.writeParcelable(video, flags);
		dest.writeValue(localPath);
		dest.writeValue(uploadUrl);
		dest.writeValue(token);
		dest.writeLong(uploadSize);
		dest.writeInt(uploadStatus);
	}
}
