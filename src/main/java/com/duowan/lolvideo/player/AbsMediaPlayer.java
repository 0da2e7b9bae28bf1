/*
 * The abstract contract of a media player. Concrete players implement the data source,
 * preparation, playback control and queries. The base class stores one listener per event in
 * protected fields, and it never calls any of them itself, so subclasses must read those fields to
 * deliver callbacks.
 */
package com.duowan.lolvideo.player;

import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 播放器抽象：时间单位毫秒，回调通过下面的监听接口发出
 */
public abstract class AbsMediaPlayer {

	/**
	 * Only one listener per event is kept. Setting another replaces the previous one, and passing
	 * null clears it.
	 */
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected OnCompletionListener mOnCompletionListener;
	protected OnErrorListener mOnErrorListener;
	protected OnInfoListener mOnInfoListener;
	protected OnPreparedListener mOnPreparedListener;
	protected OnProgressUpdateListener mOnProgressUpdateListener;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		mOnProgressUpdateListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public abstract void setAudioStreamType(int streamType);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void reset();

	public abstract void setDataSource(String path) throws IOException;

	/**
	 * There are two data-source overloads, a path string or an open file descriptor, and both may
	 * throw IOException.
	 */
	public abstract void setDataSource(FileDescriptor fd) throws IOException;

	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void release();

	public abstract void seekTo(int msec);

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract boolean isPlaying();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer mp);
	}

	public interface OnProgressUpdateListener {
		/**
		 * Progress callbacks pass the position and the duration together, both in the class's time
		 * unit.
		 */
		void onProgressUpdate(AbsMediaPlayer mp, int currentPosition, int duration);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}
}
