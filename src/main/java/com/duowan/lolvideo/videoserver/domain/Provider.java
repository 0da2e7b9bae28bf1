/*
 * Names the video sources; HandleFactory matches an upper-cased flag against these constant names.
 */
package com.duowan.lolvideo.videoserver.domain;

public enum Provider {
	LETV, YOUKU, SOHU, WOLE, QQ, DUOWAN, TUDOU
}
