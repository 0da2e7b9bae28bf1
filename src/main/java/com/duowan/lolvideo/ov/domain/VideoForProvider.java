/*
 * Fixed set of video sources, each holding the provider string it stands for.
 */
package com.duowan.lolvideo.ov.domain;

public enum VideoForProvider {
	LETV("LETV"), YOKU("YOUKU"), SOHU("SOHU");

	private String provider;

	public String getProvider() {
		return provider;
	}

	private VideoForProvider(String provider) {
		this.provider = provider;
	}

}
