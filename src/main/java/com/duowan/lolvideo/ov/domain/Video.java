/*
 * Serializable description of one video: its display data, provider, urls or segment info,
 * download counters and a lazily created list of names of already downloaded files. The download
 * task reads that list to skip finished parts and appends to it as files complete.
 */
package com.duowan.lolvideo.ov.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 1优酷视频, 2多玩优酷视频 */
	public static final int YOUKU_TYPE = 1;
	public static final int DW_YOUKU_TYPE = 2;

	public String title;
	public String picUrl;
	public String createTime;
	/**
	 * -1 marks a size that is not yet known; getSizeDesc then gives "0.0K".
	 */
	public long size = -1;
	public long dlSizeed = 0;
	public long dlSize = 0;
	/** 视频来源（LETV，SOHU，YOUKU） */
	public String videoProvider;
	public String[] url;
	public String videoUnique;
	public String videoClientType;
	public int visitCount = 0;
	public int isdl;
	public int dlOrder = 1;
	// 视频每个区块实际存放的服务器
	public int videoServer;
	public String vid;
	public int videoType = DW_YOUKU_TYPE;
	public String vidsInfo;

	/** 视频片段总数 **/
	public int videoSegTotalNum;

	/** 视频网页地址 **/
	public String pageUrl = "";

	public int dlStatus;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSizeDesc() {
		// Uses units of 1000, not 1024, and truncates to one decimal. For example, 2345678 bytes
		// gives sizeM 2.345678, then 23 after truncation, then "2.3M". 512 bytes gives "0.5K".
		float sizeK = size / 1000f;
		float sizeM = sizeK / 1000f;
		if (sizeM < 1) {
			return ((long) (sizeK * 10f) / 10f) + "K";
		} else {
			return ((long) (sizeM * 10f) / 10f) + "M";
		}
	}

	public String getVisitState() {
		return visitCount + "人观看";
	}

	public String getVideoInfo() {
		return createTime + " | " + getSizeDesc() + " | " + getVisitState();
	}

	/**
	 * Stays null until addFiles or setFiles is called, so callers must handle a null result from
	 * getFiles.
	 */
	private List<String> files;

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	/**
	 * Creates the list on first use. It does not check for duplicates, so the same name can be
	 * added twice.
	 */
	public void addFiles(String filename) {
		if (files == null) {
			files = new ArrayList<String>();
		}
		files.add(filename);
	}
}
