// Stand-in for the Baidu T5 player engine's video view: a SurfaceView playing through android.media.MediaPlayer, positions in seconds.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnPlayingBufferCacheListener mOnPlayingBufferCacheListener;

	private MediaPlayer mPlayer;
	private String mPath;
	private boolean mPrepared;
	private boolean mShowCacheInfo;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 打不开的地址也像引擎一样稍后报错 */
	private final Runnable mOpenError = new Runnable() {
		@Override
		public void run() {
			release();
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		}
	};

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	// MediaPlayer 不需要引擎的本地库和密钥
	public static void setNativeLibsDirectory(String path) {
	}

	public static void setAKSK(String ak, String sk) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
		mOnPlayingBufferCacheListener = l;
	}

	/** true 时把缓冲百分比报给 OnPlayingBufferCacheListener */
	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	// MediaPlayer 自己选择解码器，硬解/软解都一样
	public void setDecodeMode(int mode) {
	}

	/** 换一个地址：之前的播放直接丢弃，start() 时再准备 */
	public void setVideoPath(String path) {
		release();
		mPath = path;
	}

	/** 未准备时先异步准备，准备好后自动播放；已准备好则继续播放 */
	public void start() {
		if (mPlayer == null) {
			open();
		} else if (mPrepared) {
			mPlayer.start();
		}
	}

	private void open() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		Surface surface = getHolder().getSurface();
		if (surface != null && surface.isValid()) {
			mPlayer.setDisplay(getHolder());
		}
		try {
			mPlayer.setDataSource(mPath);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			mHandler.post(mOpenError);
		}
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void resume() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	/** 停止并释放，结束时同步回调 onCompletion */
	public void stopPlayback() {
		release();
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion();
		}
	}

	private void release() {
		mHandler.removeCallbacks(mOpenError);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	/** 秒 */
	public void seekTo(int sec) {
		if (mPrepared) {
			mPlayer.seekTo(sec * 1000);
		}
	}

	/** 秒 */
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
	}

	/** 秒 */
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() / 1000 : 0;
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(what, extra);
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mShowCacheInfo && mOnPlayingBufferCacheListener != null) {
			mOnPlayingBufferCacheListener.onPlayingBufferCache(percent);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
