/*
 * Adds a play URL, stored and returned exactly as given, to the fields inherited from LetvVideo.
 */
package com.duowan.lolvideo.db.table;

import com.braroto.LetvVideo;

public class LetvVideoDetail extends LetvVideo{
	
	private String play_url;

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}
	
}
