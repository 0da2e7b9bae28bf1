/*
 * Gets a vid's segment URLs from the server address SysConfig.getVideoURLs() plus the vid, reads
 * the body as a JSON array of strings, and resolves each one to its final URL.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Asks the video server (getvideourl_local_server_all) for a vid's segment URLs, a JSON array of
 * strings.
 */
public class Youku implements Extract {

	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		try {
			HttpResult httpResult = HttpUtils.getHttpResult(SysConfig.getVideoURLs() + vid);
			if (httpResult.isValidate()) {
				JSONArray urlsJa = new JSONArray(httpResult.getContent());
				for (int i = 0; i < urlsJa.length(); i++) {
					String videoUrl = urlsJa.getString(i);
					try {
						// A URL whose resolving throws is kept as given, so the list keeps one
						// entry per array element.
						urls.add(HttpUtils.getLastUrl(videoUrl));
					} catch (Exception e) {
						urls.add(videoUrl);
					}
				}
			}
		} catch (Exception e) {
			// Failures only log the cause; the caller gets the URLs gathered so far, possibly
			// none.
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}
		return urls;
	}
}
