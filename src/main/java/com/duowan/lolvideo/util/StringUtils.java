/*
 * Formats millisecond durations as zero-padded hour:minute:second text, e.g. 3725000 gives 1, 2,
 * 5, so "01:02:05".
 */
package com.duowan.lolvideo.util;

public class StringUtils {
	public static String getTimeStr(int time){
		int hour = (time / 1000)/3600;
		int minute = ((time /1000) - (hour * 3600))/60;
		int second =  (time /1000)%60;
		return getFillTenPos(hour) + ":" + getFillTenPos(minute)+":" + getFillTenPos(second);
	}
	
	public static String getFillTenPos(int val){
		return (val<10?"0":"")+val;
	}
}
