/*
 * Uploads one file as a streamed multipart POST and reports progress through the listener. On
 * success it returns the reply's Location header, whose query fields match those of
 * UpLoadLocation; diskUploadSuccess then posts those fields to the server's success endpoint. Each
 * upload opens its own connection and closes the file and connection when it ends.
 */
package com.company.commlib.http;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Uploads a file to the upload server (multipart POST) and tells the disk manager about it.
 */
public class UploadUtil {
	public static final String UPLOAD_HOST = "http://api.videohost.example:5678/upload/";

	/**
	 * 上传地址，文件名作为参数
	 */
	public static String getNormalUpLoadUrl(String fileName) {
		try {
			// Encoding keeps spaces, '&' or '?' in the name from breaking the query, so "a b.mp4"
			// is sent as "a+b.mp4".
			return UPLOAD_HOST + "file?name=" + URLEncoder.encode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return UPLOAD_HOST + "file?name=" + fileName;
		}
	}

	/**
	 * 文件后缀，不含点；没有后缀时返回""
	 */
	public static String getExtensionName(String fileName) {
		// The last dot counts, so "a.tar.gz" gives "gz", "readme" gives "" and "x." gives "".
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * Posts the file as the multipart part "file"; returns the reply's Location header
	 * (…?retcode=&taskno=&fileid=&filename=&filesize=&timestamp=&fingerprint=), or null on failure.
	 */
	public static String uploadFile(File file, String url, String fileType, ProgressDownLoadListener listener) {
		// The boundary includes the current time so that file bytes are unlikely to contain it.
		String boundary = "----commlib" + System.currentTimeMillis();
		if (fileType == null || "".equals(fileType)) {
			fileType = "application/octet-stream";
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + fileType + "\r\n\r\n").getBytes("UTF-8");
			// The leading CRLF ends the file data before the closing boundary.
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			// Redirects are not followed, so the Location header is read from this reply itself.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// In fixed-length mode the body is not buffered in memory, and exactly head + file +
			// tail bytes must be written below, or the request fails with an IOException.
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));
			// The listener must not be null. It gets the total file length before any data is
			// sent.
			listener.onStart(file.length());
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			byte[] buffer = new byte[4096];
			long total = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				// Reports the running total, so a 10000-byte file gives 4096, 8192 and 10000.
				listener.update(total);
			}
			out.write(tail);
			// Closing the stream completes the body; the response is read only after that.
			out.close();
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// Success needs both a 2xx status and a Location header. A 200 reply without Location
			// goes to onError with code 200.
			if (code / 100 == 2 && location != null) {
				listener.onFinish(HttpClient.RESP_SUCCESS_CODE, url, file.getPath());
				return location;
			}
			listener.onError(code, url, conn.getResponseMessage());
		} catch (IOException e) {
			// I/O failures, timeouts included, are reported with RESP_ERROR_CODE and the exception
			// message.
			listener.onError(HttpClient.RESP_ERROR_CODE, url, e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached after either error path, each already reported to the listener.
		return null;
	}

	/**
	 * 告知磁盘管理器文件已上传，返回其code（"0"为成功），失败时返回null
	 */
	public static String diskUploadSuccess(UpLoadLocation location) {
		// The seven fields are sent in a fixed order as form pairs, null values included.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("retcode", location.getRetCode()));
		params.add(new BasicNameValuePair("taskno", location.getTaskNo()));
		params.add(new BasicNameValuePair("fileid", location.getFileId()));
		params.add(new BasicNameValuePair("filename", location.getFileName()));
		params.add(new BasicNameValuePair("filesize", location.getFileSize()));
		params.add(new BasicNameValuePair("timestamp", location.getTimesTamp()));
		params.add(new BasicNameValuePair("fingerprint", location.getFingerPrint()));
		try {
			// The reply body is trimmed so that surrounding whitespace does not hide a "0". On
			// NetworkException the trace is printed and null is returned.
			return new HttpClient().post(UPLOAD_HOST + "success", params).asString().trim();
		} catch (NetworkException e) {
			e.printStackTrace();
			return null;
		}
	}
}
