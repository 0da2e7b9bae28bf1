/*
 * Contract between a player and MediaPlayerController, which polls prepared state, buffering,
 * duration, position and playing state, and calls pause, resume, seekTo and the can-seek checks
 * from its buttons.
 */
package com.duowan.lolvideo.bt5playengine;

/***
 * 播放器提供统一的接口
 *
 */
public interface IMediaPlayerControl {
	/***
	 * 开始播放
	 */
	void start();

	/***
	 *  假暂停
	 */
	void pause();
	
	/***
	 *  真暂停
	 */
	void stop();
	
	/***
	 * 播放器恢复
	 */
	void resume();

	
	boolean canPlay();
	
	/**
	 *	是否处于播放中
	 * @return
	 */
	boolean isPlaying();
	
	/***
	 * 获取视频总时长
	 */
	int getDuration();
	
	/**
	 * Position and seekTo use the same units as getDuration; the controller clamps seeks between 0
	 * and the duration.
	 */
	int getCurrentPosition();
	void seekTo(int pos);
	
	int getBufferPercentage();
	
	boolean canPause();
	boolean canSeekBackward();
	boolean canSeekForward();
	boolean canSeekTo();
	
	boolean isPrepared();
}
