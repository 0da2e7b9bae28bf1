/*
 * Describes a video category tag with a title, value, link and id, and builds that tag's full
 * request address.
 */
package com.duowan.lolvideo.ov.domain;

import com.duowan.lolvideo.ov.system.SysConfig;

public class VideoTag {
	private String title;
	private String value;
	private String link;
	private String tid;

	/**
	 * Read once from SysConfig when the class loads, then shared by every tag.
	 */
	public static final String reqUrlPrefix = SysConfig.getVideosByTypeIntf();

	public VideoTag(String title, String value, String link, String tid) {
		super();
		this.title = title;
		this.value = value;
		this.link = link;
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Plain concatenation: the shared prefix followed by this tag's link, with no separator added.
	 */
	public String getRequestLink() {
		return reqUrlPrefix + link;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

}
