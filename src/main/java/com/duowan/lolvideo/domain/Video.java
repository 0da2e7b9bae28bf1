/*
 * Serializable video record passed between screens as an intent extra; its methods build the
 * one-line info text from the date, size and viewer count.
 */
package com.duowan.lolvideo.domain;

import java.io.Serializable;

public class Video implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int YOUKU_TYPE = 1;
	public static final int DW_YOUKU_TYPE = 2;

	public String id;

	public String title;

	public String createTime = "2013-05-07";

	public int size = 334232;

	public int visitCount = 9;

	public String picUrl;
	
	public int videoType = DW_YOUKU_TYPE;
	
	public String pageUrl = "";
	
	public String[] url;


	/**
	 * Uses decimal units and truncates to one decimal. The default size 334232 gives 334.232 and
	 * 0.334, so the result is "334.2K"; a size of 1500000 gives 1.5, so "1.5M".
	 */
	public String getSizeDesc(){
		float fm = size / 1000f;
		float fg = fm / 1000f;
		if(fg < 1){
			return (int) (fm * 10) / 10f + "K";
		}else{
			return (int) (fg * 10) / 10f + "M";
		}
	}
	
	public String getVisitState(){
		return visitCount + "人观看";
	}
	
	public String getVideoInfo(){
		return createTime + " | " + getSizeDesc() + " | " + getVisitState();
	}
}
