/*
 * Blocking HTTP helpers built on DefaultHttpClient, with each call creating its own client. The
 * getHttpString overloads throw on failure, while getHttpResult swallows failures into an
 * HttpResult. getHttpStream opens a raw stream, and getLastUrl follows Location headers. The site
 * extractors read their APIs through getHttpResult and pass each play address through getLastUrl.
 */
package com.duowan.lolvideo.videoserver.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static String getHttpString(String httpUrl) throws Exception {
		return getHttpString(httpUrl, null);
	}

	public static String getHttpString(String httpUrl, String charset)
			throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Only the socket read timeout is set, to 15000 ms.
		httpclient.getParams().setParameter("http.socket.timeout", 15000);
		HttpGet httpGet = new HttpGet(httpUrl);
		HttpResponse response = httpclient.execute(httpGet);
		try {
			HttpEntity entity = response.getEntity();
			// A null charset falls back to utf-8, and EntityUtils applies it only when the
			// response declares no charset of its own.
			return EntityUtils.toString(entity, charset == null ? "utf-8"
					: charset);
		} finally {
			// Only expired pooled connections are closed here; the client is not shut down.
			httpclient.getConnectionManager().closeExpiredConnections();
		}
	}

	public static String getHttpString(HttpGet httpGet) throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.socket.timeout", 15000);
		HttpResponse response = httpclient.execute(httpGet);

		try {
			HttpEntity entity = response.getEntity();
			// With no default charset given, EntityUtils uses ISO-8859-1 when the response
			// declares none.
			return EntityUtils.toString(entity);
		} finally {
			httpclient.getConnectionManager().closeExpiredConnections();
		}
	}

	/**
	 * 获取Http返回结果
	 */
	public static HttpResult getHttpResult(String httpUrl) {
		// Uses a 15000 ms socket read timeout.
		return getHttpResult(httpUrl, 15000);
	}

	/**
	 * 获取Http返回结果
	 */
	public static HttpResult getHttpResult(String httpUrl, int timeOut) {
		DefaultHttpClient httpclient = null;
		HttpResult httpResult = new HttpResult();
		// Any exception, such as a bad URL, a timeout or an unreadable body, is swallowed, so
		// callers must check isValidate before using the content.
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeOut);
			HttpGet httpGet = new HttpGet(httpUrl);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String content = EntityUtils.toString(entity, "utf-8");
			httpResult.setContent(content);
			// The status code is stored as received; a non-2xx reply still fills both fields.
			httpResult.setStatusCode(response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			// failures leave the result empty
		} finally {
			if (httpclient != null) {
				// Runs on success and failure, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return httpResult;
	}

	/**
	 * 获取Http流
	 */
	public static InputStream getHttpStream(String imgUrl) {
		// A malformed URL returns null at once, and an I/O failure while connecting also returns
		// null because is stays unset.
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(imgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		InputStream is = null;
		try {
			// The caller owns the returned stream and must close it.
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Sends HEAD requests and recurses on each Location value until a response has none, then
	 * returns that address. For example, if A redirects to B and B to C, and C has no Location,
	 * the result is C. Each level shuts its own client down after the deeper call returns.
	 */
	public static String getLastUrl(String path) {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		// Automatic redirects are off so the 3xx response and its Location header reach this code
		// instead of being followed internally.
		client.getParams().setParameter(
				ClientPNames.HANDLE_REDIRECTS, false);
		HttpHead request = new HttpHead();
		request.setHeader("Content-Type", "text/html; charset=UTF-8");
		try {
			// A syntax error is only printed; the request then has no URI, execute fails, and the
			// catch returns path unchanged.
			request.setURI(new URI(path));
		} catch (URISyntaxException err) {
			err.printStackTrace();
		}
		try {
			HttpResponse response = client.execute(request);
			Header header = response.getFirstHeader("Location");
			if (header != null) {
				String newurl = header.getValue();
				return getLastUrl(newurl);
			}
		} catch (Exception err) {
			err.printStackTrace();
			return path;
		} finally {
			client.getConnectionManager().shutdown();
		}
		// No Location header means this address is treated as final, whatever the status code.
		return path;
	}

	public static void main(String[] args) throws Exception {
	}
}
