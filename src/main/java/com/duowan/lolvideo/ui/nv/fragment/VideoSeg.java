/*
 * Public, mutable value object for one playable segment: the vid it belongs to, its unique id and
 * provider, and its index within that vid, which VideoSegList counts from 0.
 */
package com.duowan.lolvideo.ui.nv.fragment;

/**
 * 视频片段：所属vid中的第videoSegIndex段
 */
public class VideoSeg {
	public String vid;
	public String videoUnique;
	public String videoProvider;
	public int videoSegIndex;

	public VideoSeg(String vid, String videoUnique, String videoProvider, int videoSegIndex) {
		this.vid = vid;
		this.videoUnique = videoUnique;
		this.videoProvider = videoProvider;
		this.videoSegIndex = videoSegIndex;
	}

	public String getVid() {
		return vid;
	}

	public String getVideoUnique() {
		return videoUnique;
	}

	public String getVideoProvider() {
		return videoProvider;
	}

	public int getVideoSegIndex() {
		return videoSegIndex;
	}
}
