/*
 * Reports the active connection type and runs GET or form POST requests. Each request uses a new
 * Apache HttpClient, which is routed through a carrier proxy on WAP access points and shut down
 * afterwards, so no connection state is shared between calls. Responses are optionally
 * gzip-decoded, and the status code and UTF-8 body come back as ResultData. IOExceptions from the
 * request reach the caller.
 */
package com.company.commlib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.company.commlib.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络状态和简单的http请求
 */
public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	/**
	 * @return "wifi"，手机网络时为接入点名称（如 cmwap）或网络类型名，无网络时为 null
	 */
	public static String getNetworkType(Context context) {
		// getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// Lower-cased so that prepareCNWapNet can compare names, for example "CMWAP" becomes
		// "cmwap". With no access point name, the type name such as "mobile" is used.
		return (apn != null ? apn : info.getTypeName()).toLowerCase();
	}

	/**
	 * 移动、联通、电信的wap接入点要通过运营商代理上网
	 */
	public static void prepareCNWapNet(Context context, HttpClient httpClient) {
		String type = getNetworkType(context);
		String proxy = null;
		// cmwap, uniwap and 3gwap go through one proxy address and ctwap through another. Any
		// other type, or null, leaves the client unchanged.
		if ("cmwap".equals(type) || "uniwap".equals(type) || "3gwap".equals(type)) {
			proxy = "10.0.0.172";
		} else if ("ctwap".equals(type)) {
			proxy = "10.0.0.200";
		}
		if (proxy != null) {
			// The proxy is set as the client's default route on port 80 and applies to every
			// request this client runs.
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy, 80));
		}
	}

	public static String doGet(Context context, String url, boolean gzip) throws IOException {
		// Only the body is returned and the status is dropped. The body is null when the response
		// has no entity.
		return doGetCode(context, url, TIMEOUT, TIMEOUT, gzip).data;
	}

	public static ResultData doGetCode(Context context, String url, int connTimeout, int soTimeout, boolean gzip)
			throws IOException {
		return execute(context, new HttpGet(url), connTimeout, soTimeout, gzip);
	}

	public static ResultData doPostCode(Context context, String url, Map<String, String> params, int connTimeout,
			int soTimeout, boolean gzip) throws IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's iteration order.
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return execute(context, post, connTimeout, soTimeout, gzip);
	}

	private static ResultData execute(Context context, HttpUriRequest request, int connTimeout, int soTimeout,
			boolean gzip) throws IOException {
		// Both timeouts are in milliseconds: one for connecting and one for waiting on data from
		// the socket.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		HttpClient client = new DefaultHttpClient(params);
		prepareCNWapNet(context, client);
		if (gzip) {
			// This only asks for gzip. The decision to decompress is taken below, from the
			// response.
			request.addHeader("Accept-Encoding", "gzip");
		}
		try {
			HttpResponse response = client.execute(request);
			ResultData result = new ResultData();
			result.statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Header encoding = entity.getContentEncoding();
				// The body is decompressed whenever the response declares gzip, whether or not it
				// was requested. The length -1 means unknown.
				if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
					entity = new InputStreamEntity(new GZIPInputStream(entity.getContent()), -1);
				}
				// The body is decoded as UTF-8 unless the response names a charset. It is read
				// fully here, before the client is shut down.
				result.data = EntityUtils.toString(entity, HTTP.UTF_8);
			}
			DebugLog.d(TAG, request.getURI() + " : " + result.statusCode);
			return result;
		} finally {
			// Runs after success or failure and frees the connection; the string already read
			// stays valid.
			client.getConnectionManager().shutdown();
		}
	}
}
