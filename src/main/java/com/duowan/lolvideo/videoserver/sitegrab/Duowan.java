/*
 * Resolves a video id by reading a JSON API. The data object supplies an address prefix and a segs
 * object whose keys map to arrays of segment entries. Each entry's url is appended to the prefix
 * and passed through getLastUrl, in array order.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Duowan implements Extract {

	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		try {
			HttpResult httpResult = HttpUtils
					.getHttpResult("http://comment3.duowan.com/?r=video/onetest&vid="
							+ vid);
			if (httpResult.isValidate()) {
				JSONObject json = new JSONObject(httpResult.getContent());
				JSONObject data = json.getJSONObject("data");
				String urlPrefix = data.getString("address");
				// segs is reused below for the array lookup, so both reads refer to the same
				// object.
				JSONObject segs = data.getJSONObject("segs");

				Iterator<String> ks = data.getJSONObject("segs").keys();
				// Only the first key the iterator returns is used; segment lists under any other
				// keys are ignored.
				if (ks.hasNext()) {
					String k = ks.next();
					JSONArray urlsArr = segs.getJSONArray(k);
					for (int i = 0; i < urlsArr.length(); i++) {
						String videoUrl = urlPrefix
								+ urlsArr.getJSONObject(i).getString("url");
						try {
							urls.add(HttpUtils.getLastUrl(videoUrl));
						} catch (Exception e) {
							// If resolution throws, the unresolved address is kept so the segment
							// still yields an entry.
							urls.add(videoUrl);
						}
					}
				}

			}
		} catch (Exception e) {
			// A parse error or missing key ends the work early but keeps URLs already added. It is
			// logged with an empty tag and message, using the cause when there is one.
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}
		return urls;
	}
}
