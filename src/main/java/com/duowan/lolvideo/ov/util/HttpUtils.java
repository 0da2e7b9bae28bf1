/*
 * Wraps the Apache HTTP client for UTF-8 text GET and form POST requests with up to three
 * attempts, plus single HEAD requests for the status code and Content-Length. Each attempt builds
 * a new client with 15-second connect and read timeouts and shuts its connection manager down
 * afterwards, so no connection is reused between calls. Failures are logged and turned into null,
 * -1 or 0 instead of exceptions.
 */
package com.duowan.lolvideo.ov.util;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	private static final int TIMEOUT = 15000;
	/** 网络异常时的请求次数 */
	private static final int TRY_TIMES = 3;

	/**
	 * GET请求，网络异常时重试
	 * 
	 * @return 返回内容，状态码不是200或多次失败时为null
	 */
	public static String executeGetSteadily(String url) {
		HttpGet get;
		// A malformed URL makes the HttpGet constructor throw IllegalArgumentException, and
		// callers then get null.
		try {
			get = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, url, e);
			return null;
		}
		return executeSteadily(get);
	}

	/**
	 * 表单POST请求，params 的元素为 org.apache.http.NameValuePair
	 */
	@SuppressWarnings("unchecked")
	public static String executePostSteadily(String url, List params) {
		HttpPost post = new HttpPost(url);
		try {
			// UrlEncodedFormEntity declares an encoding exception, which is an IOException. If it
			// occurs, null is returned before any request is made.
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (IOException e) {
			Log.e(TAG, url, e);
			return null;
		}
		return executeSteadily(post);
	}

	/**
	 * @return HEAD请求的状态码，请求失败时为-1
	 */
	public static int getHttpStatuscode(String url) {
		DefaultHttpClient httpclient = createClient();
		try {
			return httpclient.execute(new HttpHead(url)).getStatusLine().getStatusCode();
		} catch (Exception e) {
			Log.e(TAG, url, e);
			return -1;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * @return HEAD请求返回的Content-Length，未知或失败时为0
	 */
	public static long getContentLength(String url) {
		DefaultHttpClient httpclient = createClient();
		try {
			Header header = httpclient.execute(new HttpHead(url)).getFirstHeader("Content-Length");
			// A header value of " 1024 " is trimmed and parsed to 1024. A non-numeric value ends
			// in the catch and gives 0.
			return header == null ? 0 : Long.parseLong(header.getValue().trim());
		} catch (Exception e) {
			Log.e(TAG, url, e);
			return 0;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	private static String executeSteadily(HttpUriRequest request) {
		// Only an exception leads to another attempt. A response with any status other than 200
		// returns null at once, with no retry.
		for (int i = 0; i < TRY_TIMES; i++) {
			DefaultHttpClient httpclient = createClient();
			try {
				HttpResponse response = httpclient.execute(request);
				String content = EntityUtils.toString(response.getEntity(), "utf-8");
				return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? content : null;
			} catch (Exception e) {
				Log.e(TAG, request.getURI() + " try " + (i + 1), e);
			} finally {
				// The client of each attempt is shut down in every case, including the return
				// inside the try block.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	private static DefaultHttpClient createClient() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Both timeouts are 15000 ms, so one stalled attempt can wait about 15 s to connect and
		// again on each read.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		return httpclient;
	}
}
