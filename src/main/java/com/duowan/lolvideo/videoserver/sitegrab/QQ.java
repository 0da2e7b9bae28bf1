/*
 * Resolves a video id through an API that wraps its JSON in a callback call. The first url field
 * is pulled out of the raw text with a regular expression and then passed through getLastUrl, so
 * at most one URL is returned. A null id gives an empty list.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import android.util.Log;

import com.duowan.lolvideo.videoserver.common.HttpResult;
import com.duowan.lolvideo.videoserver.common.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQ implements Extract{

	@Override
	public List<String> getPlayUrls(String vid) {
		List<String> urls = new ArrayList<String>();
		try{
			if(vid != null){
				// The callback name is j followed by the current time in seconds; the reply is
				// wrapped in that call, so it is searched as text rather than parsed as JSON.
				String url = "http://vv.video.qq.com/geturl?otype=json&callback=j" + System.currentTimeMillis()/1000L + "&vid=" + vid;
				HttpResult httpResult = HttpUtils.getHttpResult(url);
				if (httpResult.isValidate()) {
					// The reluctant [\w\W]*? matches any characters up to the first following
					// quote, so "url":"abc" yields abc.
					Pattern pattern = Pattern.compile("\"url\":\"([\\w\\W]*?)\"",
							Pattern.CASE_INSENSITIVE);
					Matcher match = pattern.matcher(httpResult.getContent());
					// Only the first match is used; any later url fields are ignored.
					if (match.find()) {
						String videoUrl = match.group(1);
						try {
							urls.add(HttpUtils.getLastUrl(videoUrl));
						} catch (Exception e) {
							urls.add(videoUrl);
						}
					}
				}
			}
			
		} catch (Exception e) {
			Throwable cause = e;
			if (e.getCause() != null) {
				cause = e.getCause();
			}
			Log.e("", "", cause);
		}
		return urls;
	}
}
