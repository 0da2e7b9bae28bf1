/*
 * Adapts android.media.MediaPlayer to the AbsMediaPlayer interface. Control calls pass straight
 * through to the wrapped player. Its six callbacks come back to this object, which forwards them
 * to the listener fields inherited from AbsMediaPlayer, giving this wrapper rather than the system
 * player as the source. The usual MediaPlayer order holds: set a data source, call prepareAsync,
 * wait for the prepared callback, then start.
 */
package com.duowan.lolvideo.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 基于系统MediaPlayer的播放器，把系统回调转给AbsMediaPlayer的监听
 */
public class MyMediaPlayer extends AbsMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Created once in the constructor and only ever released, never replaced, so after release()
	 * this wrapper is finished and a fresh one must come from getInstance().
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * 每次返回新的播放器，release()之后可以再取
	 */
	public static MyMediaPlayer getInstance() {
		return new MyMediaPlayer();
	}

	/**
	 * Registers this object for every callback before any data source is set, so no early event is
	 * missed; the listener fields may still be null at that point, which each forwarder checks.
	 */
	private MyMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
	}

	@Override
	public void setAudioStreamType(int streamType) {
		mMediaPlayer.setAudioStreamType(streamType);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void reset() {
		mMediaPlayer.reset();
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mMediaPlayer.setDataSource(path);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException {
		mMediaPlayer.setDataSource(fd);
	}

	/**
	 * Returns at once and readiness arrives later through onPrepared; start() is only valid after
	 * that.
	 */
	@Override
	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
	}

	@Override
	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	/**
	 * With no listener, or one returning false, the system player treats the error as unhandled
	 * and then reports completion as well.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChangedListener(this, width, height);
		}
	}
}
