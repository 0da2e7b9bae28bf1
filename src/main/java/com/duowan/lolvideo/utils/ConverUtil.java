/*
 * Turns LetvVideo search results into the app's Video objects, one at a time or for a whole list,
 * and the list method runs each element through letvVideo2Video. The two PlayVideo converters only
 * construct a new target object and return it.
 */
package com.duowan.lolvideo.utils;

import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoForProvider;
import com.braroto.LetvVideo;

import java.util.ArrayList;
import java.util.List;

public class ConverUtil {
	/**
	 * 视频bean转换为letv根据帧频搜索的返回
	 */
	public static final LetvVideo videoBean2LetvVideo(final PlayVideo videoBean) {
		LetvVideo letvVideo = new LetvVideo();
		return letvVideo;
	}

	/**
	 * letv根据帧搜索的结果转换为视频Bean
	 */
	public final static PlayVideo letvVideo2VideoBean(final LetvVideo letvVideo) {
		PlayVideo videoBean = new PlayVideo();
		return videoBean;
	}

	/**
	 * Letv根据帧频的返回结果转换为应用内基本使用的视频对象
	 */
	public final static Video letvVideo2Video(final LetvVideo letvVideo) {
		// videoServer: 1-letv
		Video video = new Video();

		// Each Video field is copied straight from the LetvVideo getters; only the server, client
		// type, provider and segment count are fixed values.
		video.vid = letvVideo.getVideoId();
		video.videoUnique = letvVideo.getVideoUnique();
		video.title = letvVideo.getVideoName();
		video.picUrl = letvVideo.getImage();
		// pageUrl gets the same videoUnique value as videoUnique, not a separate page address.
		video.pageUrl = letvVideo.getVideoUnique();
		video.videoServer = 1;
		video.videoClientType = "lolvideo";
		video.videoProvider = VideoForProvider.LETV.name();
		video.videoSegTotalNum = 1;
		video.size = letvVideo.getInitialSize();
		// Builds a one-element array text from videoUnique and the fixed segment count, with
		// unquoted keys; videoUnique abc gives [{vid:"abc",seg_num:1}].
		video.vidsInfo = "[{vid:\"" + video.videoUnique + "\",seg_num:"
				+ video.videoSegTotalNum + "}]";

		return video;
	}

	public final static List<Video> letvVideoList2VideoList(
			List<LetvVideo> letvlist) {
		List<Video> videolist = new ArrayList<Video>();
		// A null or empty input list gives an empty list, never null.
		if (letvlist != null && letvlist.size() > 0) {
			for (LetvVideo e : letvlist) {
				Video video = letvVideo2Video(e);
				videolist.add(video);
			}
		}
		return videolist;
	}
}
