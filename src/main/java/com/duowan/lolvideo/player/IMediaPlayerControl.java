/*
 * Control contract for segment playback: play, pause and stop commands, position, duration and
 * buffering queries, and checks for whether pause, play and seek are possible.
 */
package com.duowan.lolvideo.player;

/**
 * 播放控制接口（片段播放器用）
 */
public interface IMediaPlayerControl {
	void start();

	void pause();

	void stop();

	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	boolean isPlaying();

	int getBufferPercentage();

	boolean canPause();

	boolean canPlay();

	boolean canSeekTo();

	boolean canSeekBackward();

	boolean canSeekForward();
}
