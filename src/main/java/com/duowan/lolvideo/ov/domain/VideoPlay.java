/*
 * One playable segment: a display title and its play address.
 */
package com.duowan.lolvideo.ov.domain;

public class VideoPlay {
	/** 视频片段名称 **/
	public String title;

	/** 视频片段播放地址 **/
	public String playUrl;

}
