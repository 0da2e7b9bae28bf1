/*
 * Resolves a video id by reading a JSON API's info.rfiles array. Only entries whose type is clear
 * are kept, and each is passed through getLastUrl in array order.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoLe implements Extract{

	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		// The URL is built before the try, so a null vid becomes the text null in the path instead
		// of being rejected.
		String url = "http://vxml.56.com/json/" + vid + "/?src=out";
		try {
			HttpResult httpResult = HttpUtils.getHttpResult(url);
			if (httpResult.isValidate()) {

				JSONObject json = new JSONObject(httpResult.getContent());
				JSONArray urlsJa = json.getJSONObject("info").getJSONArray(
						"rfiles");
				if (urlsJa.length() > 0) {
					for (int i = 0; i < urlsJa.length(); i++) {
						// Entries of other types are skipped, so the result can be empty even when
						// the array is not; a missing type or url key throws and keeps only the
						// earlier URLs.
						if ("clear".equals(urlsJa.getJSONObject(i).getString(
								"type"))) {
							String videoUrl = urlsJa.getJSONObject(i).getString(
									"url");
							try {
								urls.add(HttpUtils.getLastUrl(videoUrl));
							} catch (Exception e) {
								urls.add(videoUrl);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			// Errors are logged with an empty tag and message, using the cause when there is one.
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}
		return urls;
	}

}
