/*
 * Re-exposes LetvSign's static parameter, signing and md5 helpers under this class. Each method
 * passes its argument to the LetvSign method of the same name and returns that result unchanged.
 */
package com.duowan.lolvideo.utils;

import com.braroto.LetvSign;

import java.util.Map;

/**
 * LetvSigns is used to generate signature for LetvSign.
 */
public class LetvSigns extends LetvSign {

	public static Map commonParams() {
		return LetvSign.commonParams();
	}

	public static Map playerCommonParams() {
		return LetvSign.playerCommonParams();
	}

	public static String signForParams(Map params) {
		return LetvSign.signForParams(params);
	}

	public static String signForPlayerParams(Map params) {
		return LetvSign.signForPlayerParams(params);
	}

	public static String md5(String string) {
		return LetvSign.md5(string);
	}

}
