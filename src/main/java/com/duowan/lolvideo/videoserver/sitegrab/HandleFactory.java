/*
 * Picks an Extract implementation either from substrings of a poster URL or from a provider flag.
 * Both methods return a new instance on each call and null when nothing matches; neither returns
 * Letv.
 */
package com.duowan.lolvideo.videoserver.sitegrab;

import com.duowan.lolvideo.videoserver.domain.Provider;

public class HandleFactory {
	public static Extract getExtractByUrl(String posterUrl) {
		Extract site = null;
		// The tests run in order and the first match wins, so a URL containing both .youku and .qq
		// gets Youku. A null posterUrl throws NullPointerException.
		if (posterUrl.contains(".youku")) {
			site = new Youku();
		} else if (posterUrl.contains(".dwstatic")) {
			site = new Duowan();
		} else if (posterUrl.contains(".sohu")) {
			site = new Sohu();
		} else if (posterUrl.contains(".qq")) {
			site = new QQ();
		} else if (posterUrl.contains(".56")) {
			site = new WoLe();
		} else if (posterUrl.contains("tudou")) {
			site = new Tudou();
		}
		return site;
	}
	
	public static Extract getExtractByFlag(String flag) {
		Extract site = null;
		// Upper-casing makes the match case-insensitive, so sohu selects Sohu; a null flag throws
		// here.
		flag = flag.toUpperCase();
		if (Provider.YOUKU.name().equals(flag)) {
			site = new Youku();
		} else if (Provider.DUOWAN.name().equals(flag)) {
			site = new Duowan();
		} else if (Provider.SOHU.name().equals(flag)) {
			site = new Sohu();
		} else if (Provider.QQ.name().equals(flag)) {
			site = new QQ();
		} else if (Provider.WOLE.name().equals(flag)) {
			site = new WoLe();
		} else if (Provider.TUDOU.name().equals(flag)) {
			site = new Tudou();
		}
		return site;
	}
}
