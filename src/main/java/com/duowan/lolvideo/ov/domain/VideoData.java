/*
 * Play-side model of one video page. It turns a url array into a list of titled segments and
 * tracks which segment is current. It also derives labels such as "(3/5)" or "第 3 段" by matching a
 * url against that list. The current segment can be set from an index, advanced one step, or
 * restored from a saved url.
 */
package com.duowan.lolvideo.ov.domain;

import java.util.ArrayList;
import java.util.List;

public class VideoData {
	private String title;
	private String img;
	private String pageUrl;
	private int historyPosition;
	private int resumePosition;
	private String historyUrl;

	private VideoPlay videoPlay;

	/** 分段视频 */
	private List<VideoPlay> videoSegs;

	private Video video;

	public VideoPlay getCurrentSegVideo() {
		return videoPlay;
	}

	/** 设置分段视频列表 */
	public void setSegVideos(String[] videoUrl) {
		// With more than one url it builds titled segments "视频片段 1", "视频片段 2", and so on, and
		// makes the first one current. With exactly one url there is no list, only a single
		// current segment. With a null or empty array the list becomes null and the current
		// segment is left as it was.
		if ((videoUrl != null) && (videoUrl.length > 1)) {
			videoSegs = new ArrayList<VideoPlay>();
			for (int i = 0; i < videoUrl.length; i++) {
				VideoPlay vPlay = new VideoPlay();
				vPlay.playUrl = videoUrl[i];
				vPlay.title = "视频片段 " + (i + 1);
				videoSegs.add(vPlay);
			}
			videoPlay = videoSegs.get(0);
		} else {
			videoSegs = null;

			if ((videoUrl != null) && (videoUrl.length == 1)) {
				videoPlay = new VideoPlay();
				videoPlay.playUrl = videoUrl[0];
				videoPlay.title = "视频片段 ";
			}
		}
	}

	/**
	 * 视频片段索引显示(1/5)
	 **/
	public String getPlayIndexStr(String playUrl) {
		String ret = "";
		// Segment position is found by url match. With 5 segments and a match at index 2, the
		// result is "(3/5)". It returns an empty string when there is no list, only one segment,
		// or no match.
		if (videoSegs != null && videoSegs.size() > 1) {
			for (int i = 0; i < videoSegs.size(); i++) {
				if (videoSegs.get(i).playUrl.equals(playUrl)) {
					return "(" + (i + 1) + "/" + videoSegs.size() + ")";
				}
			}
		}

		return ret;
	}

	/**
	 * 视频第几段(第1段)
	 **/
	public String getPlayIndexStr2(String playUrl) {
		String ret = "";
		if (videoSegs != null && videoSegs.size() > 1) {
			for (int i = 0; i < videoSegs.size(); i++) {
				if (videoSegs.get(i).playUrl.equals(playUrl)) {
					return "第 " + (i + 1) + " 段";
				}
			}
		}

		return ret;
	}

	public List<VideoPlay> getVideoSegs() {
		return videoSegs;
	}

	/** 恢复当前播放的视频片段 */
	public void setCurrentPlay(int currentIndex) {
		// An index at or beyond the list size falls back to the first segment. Without a list it
		// does nothing.
		if (videoSegs != null && !videoSegs.isEmpty()) {
			if (videoSegs.size() <= currentIndex) {
				videoPlay = videoSegs.get(0);
			} else {
				videoPlay = videoSegs.get(currentIndex);
			}
		}
	}

	public void nextPlay() {
		// Finds the current segment by url and moves one step forward. On the last segment, or
		// when nothing matches, the current segment stays unchanged.
		if (videoSegs != null && !videoSegs.isEmpty()) {
			for (int i = 0; i < videoSegs.size(); i++) {
				if (videoPlay.playUrl.equals(videoSegs.get(i).playUrl)) {
					if (i < videoSegs.size() - 1) {
						videoPlay = videoSegs.get(i + 1);
						break;
					}
				}
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getHistoryPosition() {
		return historyPosition;
	}

	public void setHistoryPosition(int historyPosition) {
		this.historyPosition = historyPosition;
	}

	public int getResumePosition() {
		return resumePosition;
	}

	public void setResumePosition(int resumePosition) {
		this.resumePosition = resumePosition;
	}

	public String getHistoryUrl() {
		return historyUrl;
	}

	public void setHistoryUrl(String historyUrl) {
		// A null value is ignored and keeps the earlier url. The loop does not stop at a match, so
		// if several segments share the url, the last one becomes current.
		if (historyUrl == null) {
			return;// 没意义不要置
		}
		this.historyUrl = historyUrl;

		/** 恢复历史视频片段 **/
		if (videoSegs != null) {
			for (VideoPlay vp : videoSegs) {
				if (historyUrl.equals(vp.playUrl)) {
					videoPlay = vp;
				}

			}
		}

	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

}
