/*
 * Holds a video's play count, readable through a getter only.
 */
package com.duowan.lolvideo.bean;

/**
 * 视频基本信息
 */
public class BaseVideo {
	/** 播放次数 */
	private int times;

	public int getTimes() {
		return times;
	}
}
