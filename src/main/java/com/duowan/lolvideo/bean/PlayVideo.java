/*
 * Mutable holder for the one segment being played: its URL, ids, provider, display name, duration
 * and insert time.
 */
package com.duowan.lolvideo.bean;

/**
 * 正在播放的视频（一个分段）的信息
 */
public class PlayVideo {
	private String videoUrl;
	private String vid;
	private String vUnique;
	private String vProvider;
	private String name;
	/** 时长，秒 */
	private String duration;
	/**
	 * insert_time and vUnique only have setters here, so they are written but not read through
	 * this class.
	 */
	private String insert_time;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setvUnique(String vUnique) {
		this.vUnique = vUnique;
	}

	public String getvProvider() {
		return vProvider;
	}

	public void setvProvider(String vProvider) {
		this.vProvider = vProvider;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 标题，即 name
	 */
	public String getSubject() {
		return name;
	}

	/**
	 * The duration is stored as text, in seconds, so callers must parse it before doing any
	 * arithmetic.
	 */
	public String getDuration() {
		return duration;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}
}
