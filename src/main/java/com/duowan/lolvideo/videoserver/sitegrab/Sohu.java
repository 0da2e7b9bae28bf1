/*
 * Resolves a video id through a JSON info API. Each string in data.su is combined with the
 * top-level allot host into an address, and each address is passed through getLastUrl in array
 * order.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sohu implements Extract{

	public static void main(String[] args) {
	}
	
	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		try{
			String url = "http://my.tv.sohu.com/videinfo.jhtml?m=viewnew&vid=" + vid;
			HttpResult httpResult = HttpUtils.getHttpResult(url);
			if (httpResult.isValidate()) {
				JSONObject json = new JSONObject(httpResult.getContent());
			    // A missing data or su key throws, and the catch returns an empty list.
			    JSONArray urlsJa = json.getJSONObject("data").getJSONArray("su");
			    if (urlsJa.length() > 0) {
			    	for(int i = 0; i < urlsJa.length(); i ++){
			    		// allot is read again for each entry, and a missing allot throws on the
			    		// first entry, so no URL is added.
			    		String videoUrl = "http://" + json.getString("allot") + "/?new=" + urlsJa.getString(i);
			    		try {
							urls.add(HttpUtils.getLastUrl(videoUrl));
						} catch (Exception e) {
							urls.add(videoUrl);
						}
			    	}
			    }
			}
		} catch (Exception e) {
			// A failure partway through the array keeps the URLs already added and logs the cause
			// with an empty tag.
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}
		return urls;
	}
}
