/*
 * Contract for per-source extractors: turns a source's video id into a list of play addresses.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import java.util.List;

public interface Extract {
	public List<String> getPlayUrls(String vid);
}
