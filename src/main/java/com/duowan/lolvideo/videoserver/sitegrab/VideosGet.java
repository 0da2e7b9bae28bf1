/*
 * Entry point that turns a provider flag into an extractor through HandleFactory and returns
 * either the whole URL list or one entry by index. A null provider, a null vid or an unknown flag
 * gives null.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import java.util.List;

public class VideosGet {

	public static List<String> getVideoUrls(String provider, String vid) {
		List<String> result = null;
		if (vid != null && provider != null) {
			Extract extract = HandleFactory.getExtractByFlag(provider);
			if (extract != null) {
				// The list can be empty when extraction failed, since the extractors catch their
				// own errors.
				result = extract.getPlayUrls(vid);
			}
		}
		return result;
	}

	public static String getVideoUrls(String provider, String vid, int index) {
		String result = null;
		if (vid != null && provider != null) {
			Extract extract = HandleFactory.getExtractByFlag(provider);
			if (extract != null) {
				List<String> list = extract.getPlayUrls(vid);
				// An index past the end gives null, but a negative index passes this check and
				// list.get throws.
				if (list != null && list.size() > index) {
					result = list.get(index);
				}
			}
		}
		return result;
	}

	public static void main(String[] args) {
		System.out.println(VideosGet.getVideoUrls("SOHU", "33706765"));
	}

}
