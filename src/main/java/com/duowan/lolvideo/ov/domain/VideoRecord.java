/*
 * Plain record of where playback last stopped for one key. It holds a segment index, a position
 * and the time of the last update, and callers read and write it only through getters and setters.
 */
package com.duowan.lolvideo.ov.domain;

public class VideoRecord {
	private String keyid;
	private int lastPlaySeg;
	private int lastPlayPosition;
	private long lastUpdateTime;

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public int getLastPlaySeg() {
		return lastPlaySeg;
	}

	public void setLastPlaySeg(int lastPlaySeg) {
		this.lastPlaySeg = lastPlaySeg;
	}

	public int getLastPlayPosition() {
		return lastPlayPosition;
	}

	public void setLastPlayPosition(int lastPlayPosition) {
		this.lastPlayPosition = lastPlayPosition;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

}
