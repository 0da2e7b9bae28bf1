/*
 * A MediaPlayer that also holds a buffering percent and a prepared flag, which other code sets
 * through the setters. setVideo turns a Video's url array into a list of numbered VideoPlay
 * segments.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoPlay;

import java.util.ArrayList;
import java.util.List;

public class MyMediaPlayer extends MediaPlayer {
	
	private int bufferingPercent;//缓冲百分比
	private boolean isPrepared;//是否缓冲完毕
	
	private List<VideoPlay> videoPlayList; //播放列表
	
	public MyMediaPlayer(Context context){
		// Holds a dim-screen wake lock during playback, which needs the WAKE_LOCK permission.
		this.setWakeMode(context, PowerManager.SCREEN_DIM_WAKE_LOCK);//唤醒模式设置
	}
	
	public void setBufferingPercent(int bufferingPercent) {
		this.bufferingPercent = bufferingPercent;
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public void setPrepared(boolean isPrepared) {
		this.isPrepared = isPrepared;
	}
	
	public List<VideoPlay> getVideoPlayList() {
		return videoPlayList;
	}

	/**
	 * 进行视频初始化
	 * 
	 * @param video
	 */
	public void setVideo(Video video){
		// A video with no url or a single url leaves getVideoPlayList returning null. Three urls
		// give three entries whose titles end in 1, 2 and 3.
		if(video.url == null || video.url.length <= 1){
			videoPlayList = null;
		}else{
			this.videoPlayList = new ArrayList<VideoPlay>();
			for(int i=0;i<video.url.length;i++){
				VideoPlay vp = new VideoPlay();
				vp.playUrl = video.url[i];
				vp.title = "视频片段 "+ (i+1);
				this.videoPlayList.add(vp);
			}
		}
	}

}
