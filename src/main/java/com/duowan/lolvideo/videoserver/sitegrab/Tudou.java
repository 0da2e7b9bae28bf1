/*
 * Resolves an item id in two requests. A segments API returns top-level keys that each hold a
 * segment list, and the key whose first segment is largest supplies an id k. A second endpoint is
 * queried with k and browser-like headers, and its text reply holds the address between > and
 * </f>. That address is unescaped and passed through getLastUrl, giving at most one URL.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tudou implements Extract {
	/**
	 * getItemSegs.action 就可以根据iid获取视频k
	 */
	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		try {
			if (vid != null) {
				HttpResult httpResult = HttpUtils
						.getHttpResult("http://www.tudou.com/outplay/goto/getItemSegs.action?iid="
								+ vid);
				if (httpResult.isValidate()) {
					JSONObject json = new JSONObject(httpResult.getContent());
					// Both start at 0, so if no first segment has a size above 0, k stays 0 and
					// the second request asks for id 0.
					int size = 0;
					int k = 0;
					Iterator<String> it = json.keys();
					while (it.hasNext()){
						String key = it.next();
					    JSONArray seg = json.getJSONArray(key);
					    // Only the first segment of each list is compared; an empty list throws
					    // and ends the call with an empty result.
					    JSONObject obj = (JSONObject) seg.get(0);
					    // The strict comparison keeps the earlier key on a tie in iteration order;
					    // sizes 500, 800, 800 pick the first 800.
					    if(obj.getInt("size") > size){
					    	size = obj.getInt("size");
					    	k = obj.getInt("k");
					    }
					}  

					// A separate client is built because this request needs custom headers, which
					// getHttpResult does not set; no socket timeout is set on this client.
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet("http://ct.v2.tudou.com/f?id="
							+ k);
					httpGet.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");  
					httpGet.setHeader("Accept-Encoding", "gzip,deflate,sdch");  
					httpGet.setHeader("Accept-Language", "zh-CN,zh;q=0.8");  
					httpGet.setHeader("Cache-Control", "max-age=0");  
					httpGet.setHeader("Connection", "keep-alive");  
					httpGet.setHeader("Host", "ct.v2.tudou.com");  
					httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.57 Safari/537.36");  

					HttpResponse response = httpclient.execute(httpGet);
					String result = "";
					try {
						HttpEntity entity = response.getEntity();
						result = EntityUtils.toString(entity, "utf-8");
					} finally {
						// Shutting down in finally releases the connection even when reading the
						// body throws.
						httpclient.getConnectionManager()
								.shutdown();
					}

					// The greedy group runs to the last </f> in the response; &amp; entities are
					// then turned back into &.
					Pattern pattern = Pattern.compile(">http(.*)?</f>",
							Pattern.CASE_INSENSITIVE);
					Matcher match = pattern.matcher(result);
					if (match.find()) {
						// A reply containing >httpAB&amp;C</f> yields httpAB&C.
						String videoUrl = ("http" + match.group(1)).replaceAll(
								"&amp;", "&");
						try {
							urls.add(HttpUtils.getLastUrl(videoUrl));
						} catch (Exception e) {
							urls.add(videoUrl);
						}
					}

				}
			}
		} catch (Exception e) {
			// Any failure in either request is logged with its cause, and the URLs gathered so
			// far, possibly none, are returned.
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}

		return urls;
	}
}
