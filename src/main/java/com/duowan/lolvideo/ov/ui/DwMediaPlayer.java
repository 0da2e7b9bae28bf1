/*
 * Wraps one Android MediaPlayer that streams a video's segment URLs in turn and reports progress,
 * buffering, completion and errors to the UI as Messages on the handler given to setHandler.
 * Callers set the handler, pass data to dataPrepare, then call start, startSeg or startNext;
 * setDataSource and prepareAsync lead to onPrepared, which starts playback, seeks to the saved or
 * restart position and begins a progress ticker. Seeks, play and pause run on a cached thread
 * pool. A separate looper thread saves the play position periodically. The fields isOver, position
 * and the static player are shared by the callbacks, the ticker and these worker threads.
 */
package com.duowan.lolvideo.ov.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duowan.lolvideo.ov.domain.VideoData;
import com.duowan.lolvideo.ov.domain.VideoPlay;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.util.StringUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;

public class DwMediaPlayer implements OnPreparedListener, OnErrorListener,
		OnVideoSizeChangedListener, OnInfoListener,
		OnSeekCompleteListener, OnBufferingUpdateListener,
		OnCompletionListener {

	/**
	 * Values placed in Message.what for the UI handler; each Message carries its details in its
	 * data Bundle under keys such as "percent", "timeText", "title", "loadingText" or "text".
	 */
	public static final int BUFFER_UPDATE = 1;
	protected static final int CAN_PLAY = 11;
	public static final int PLAY_COMPLETE = 2;
	public static final int SEEK_COMPLETE = 3;
	public static final int MEDIA_CREATE = 4;
	public static final int PREPARED = 5;
	public static final int REFRESH_PLAY_PROGRESS = 6;
	public static final int REFRESH_VIDEO_BASE = 7;
	public static final int NETWORK_CHECK = 8;
	public static final int PLAY_ERROR = 9;
	public static final int PLAY_DATA_LOADING = 10;
	public static final int PLAY_START = 100;
	public static final int PLAY_RESTART = 101;
	public static final int PLAY_PAUSE = 102;
	public static final int PLAY_RESUME = 103;
	public static final int PLAY_FASTVIEW = 104;
	public static final int PLAY_PREVIEW = 105;
	public static final int PLAY_SEEKTO = 106;

	/**
	 * Static so the nested SurfaceCallback can reach it; every constructor call replaces it, so
	 * the callback and all instances use the player made most recently.
	 */
	static MediaPlayer mediaPlayer = null;
	Handler handler;
	private VideoData videoData;
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Created on the constructing thread, so the progress ticker runs on that thread's Looper;
	 * release sets it to null, which stops the ticker on its next run.
	 */
	Handler task = new Handler();
	private Runnable runner;
	private Context context;
	/**
	 * True only until the first onPrepared of this instance, which seeks to the history position
	 * from dataPrepare.
	 */
	private boolean newPlay = true;
	private boolean isRestart = false;

	/**
	 * Set by onCompletion and cleared by onPrepared; while it is true the progress ticker and the
	 * save loop both stop.
	 */
	private boolean isOver = false;
	/**
	 * Last position the ticker read; restart seeks back to it after the new prepare.
	 */
	private int position = 0;
	private ReadLock readLock = new ReentrantReadWriteLock().readLock();

	public DwMediaPlayer(Context context) {
		this.context = context;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		// Progress ticker: sends REFRESH_PLAY_PROGRESS, then posts itself again after a random 500
		// to 3499 ms until isOver is set or release nulls handler and task.
		runner = new Runnable() {
			public void run() {
				if (handler == null || task == null) {
					return;
				}
				if (isOver) {
					return;
				}
				readLock.lock();
				try {
					// Example: position 30000 ms of 120000 ms gives percent 3000000 / 120000 = 25;
					// getDuration returns -1 when not playing, so a paused player reports percent
					// 0.
					position = getPosition();
					boolean isPlay = mediaPlayer.isPlaying();
					System.out.println("DwMediaPlayer.DwMediaPlayer(...).new Runnable() {...}.run():"+isPlay);
					int dura = getDuration();
					Message msg = handler.obtainMessage();
					msg.what = REFRESH_PLAY_PROGRESS;
					msg.getData().putString("timeText",
							getTimeText(position, dura));
					msg.getData().putBoolean("isPlay", isPlay);
					if (dura > 0) {
						msg.getData().putInt("percent", (position * 100) / dura);
					} else {
						msg.getData().putInt("percent", 0);
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					readLock.unlock();
				}
				task.postDelayed(this, new Random().nextInt(3000) + 500);
			}
		};
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void asyncRun(Runnable command) {
		executorService.execute(command);
	}

	public VideoData getVideoData() {
		return videoData;
	}

	public void dataPrepare(VideoData videoData) {
		// setHandler must come first, as setPlayHistory sends a title Message when a saved
		// progress exists.
		this.videoData = videoData;
		setPlayHistory();
	}

	public boolean isLastVideo() {
		// With no segment list the video counts as last; otherwise segments are matched by
		// playUrl, so a repeated URL also matches the last one.
		boolean isLast = true;
		if (videoData.getVideoSegs() != null && !videoData.getVideoSegs().isEmpty()) {
			VideoPlay vp = videoData.getCurrentSegVideo();
			// 最后一个segment
			if (vp.playUrl.equals(videoData.getVideoSegs().get(videoData.getVideoSegs().size() - 1).playUrl)) {
				isLast = true;
			} else {
				isLast = false;
			}
		}
		return isLast;
	}

	public void setPlayHistory() {
		// A null result means this video has no saved history, and the history fields keep their
		// values.
		Object[] progress = VideoProvider.getPlayProgress(videoData.getVideo());
		if (progress != null) {
			videoData.setHistoryUrl((String) progress[0]);
			// progress is expected to hold the URL at index 0 and an Integer position at index 1;
			// anything else throws ClassCastException here.
			videoData.setHistoryPosition((Integer) progress[1]);
			updateTitle();
		}
	}

	public void savePlayProgress() {
		try {
			// Paused playback keeps its position too; a player with none throws and saves nothing.
			int position = mediaPlayer.getCurrentPosition();
			// The position is stored against the current segment's URL, so setPlayHistory can pair
			// it with that segment later.
			if (position >= 0 && videoData.getCurrentSegVideo().playUrl != null) {
				VideoProvider.savePlayProgress(videoData.getVideo(), videoData.getCurrentSegVideo().playUrl, position);
			}

		} catch (Exception e) {
			Log.e(PlayActivity.class.getName(),"savePlayProgress error !",e);
		}
	}

	/**
	 * Saves progress first after 10 s, then every 20 s, until isOver is set or release nulls task.
	 */
	public void startPlayProgressTask() {
		new Thread(new Runnable() {
			public void run() {
				// Runs on a thread of its own that gets a Looper, as a pooled thread could not be
				// reused with one. The loop quits once playback completes or the player is
				// released, which ends the thread.
				Looper.prepare();
				final Handler handler = new Handler();
				Runnable runner = new Runnable() {
					public void run() {
						if (isOver || task == null) {
							Looper.myLooper().quit();
							return;
						}
						savePlayProgress();
						handler.postDelayed(this, 20 * 1000);
					}
				};
				handler.postDelayed(runner, 10 * 1000);
				Looper.loop();
			}
		}).start();
	}

	public void startSeg(int index) {
		// Each of startSeg and startNext sends the new title before preparing, so the handler must
		// be set.
		videoData.setCurrentPlay(index);
		updateTitle();
		start();
	}

	public void startNext() {
		videoData.nextPlay();
		updateTitle();
		start();
	}

	public void start() {
		// reset() must come before setDataSource. If setDataSource fails, the error goes to the
		// screen as an IO error and the unconfigured player is not prepared.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(videoData.getCurrentSegVideo().playUrl);
		} catch (Exception e) {
			e.printStackTrace();
			errorHandle(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return;
		}
		// Returns at once; playback begins in onPrepared, or onError is called if preparation
		// fails.
		mediaPlayer.prepareAsync();
	}

	public void restart() {
		// The flag makes the next onPrepared seek to the position the ticker last recorded.
		isRestart = true;
		start();
	}

	private void updateTitle() {
		// Throws if no handler has been set or the current segment is null.
		Message msg = handler.obtainMessage();
		msg.what = REFRESH_VIDEO_BASE;
		msg.getData().putString(
				"title",
				videoData.getPlayIndexStr(videoData.getCurrentSegVideo().playUrl)
						+ videoData.getTitle());
		handler.sendMessage(msg);
	}

	public void seekTo(final int percent) {
		asyncRun(new Runnable() {
			public void run() {
				// Runs on the pool. Example: percent 50 of a 120000 ms duration seeks to 50 *
				// 120000 / 100 = 60000 ms.
				mediaPlayer.seekTo((percent) * mediaPlayer.getDuration() / 100);
			}
		});
	}

	public void forwardOrBack(final boolean isForward) {
		// Each step is 2 percent of the duration.
		if (isForward) {
			playForward(2);
		} else {
			playBack(2);
		}
	}

	public void playForward(final int percent) {
		// Percents outside 1 to 99 are ignored.
		if (percent > 99 || percent < 1)
			return;
		asyncRun(new Runnable() {
			public void run() {
				readLock.lock();
				try {
					int pos = mediaPlayer.getCurrentPosition();
					int dura = mediaPlayer.getDuration();
					if (dura <= 0)
						return;
					// Example: pos 60000, dura 120000, percent 2 gives 50 + 2 = 52 < 100, so it
					// seeks to 60000 + 1200 * 2 = 62400; from 98 percent or more it seeks to the
					// end.
					if (((pos * 100) / dura) + percent < 100) {
						mediaPlayer.seekTo(pos + (dura / 100) * percent);
					} else {
						mediaPlayer.seekTo(dura);
					}
				} finally {
					readLock.unlock();
				}
			}
		});
	}

	public void playBack(final int percent) {
		if (percent > 99 || percent < 1)
			return;
		asyncRun(new Runnable() {
			public void run() {
				readLock.lock();
				try {
					int pos = mediaPlayer.getCurrentPosition();
					int dura = mediaPlayer.getDuration();
					if (dura <= 0)
						return;
					// Example: pos 1000, dura 120000 gives 0 - 2 = -2, which is not above 0, so it
					// seeks to 0 instead of a negative time.
					if (((pos * 100) / dura) - percent > 0) {
						mediaPlayer.seekTo(pos - (dura / 100) * percent);
					} else {
						mediaPlayer.seekTo(0);
					}
				} finally {
					readLock.unlock();
				}
			}
		});
	}

	public void play() {
		// Runs on the pool; errors from a player in the wrong state are printed and dropped.
		asyncRun(new Runnable() {
			public void run() {
				try {
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void pause() {
		asyncRun(new Runnable() {
			public void run() {
				readLock.lock();
				try {
					if (mediaPlayer != null) {
						mediaPlayer.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					readLock.unlock();
				}
			}
		});
	}

	public int getPosition() {
		// Returns 0 when the player is null or the call throws.
		int val = 0;
		try {
			if (mediaPlayer != null) {
				val = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	public int getDuration() {
		// Returns -1 unless the player exists and is playing, so paused playback reports no
		// duration.
		int val = -1;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				val = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	private void segLoading() {
		Message msg = handler.obtainMessage();
		msg.what = PLAY_DATA_LOADING;
		msg.getData().putString(
				"loadingText",
				videoData.getPlayIndexStr2(videoData.getCurrentSegVideo().playUrl)
						+ "视频加载中...");
		handler.sendMessage(msg);
	}

	private void loading() {
		Message msg = handler.obtainMessage();
		msg.what = PLAY_DATA_LOADING;
		msg.getData().putString("loadingText", "视频加载中...");
		handler.sendMessage(msg);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the ticker and the save loop on their next run.
		isOver = true;
		Message msg = handler.obtainMessage();
		msg.what = PLAY_COMPLETE;
		handler.sendMessage(msg);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Message msg = handler.obtainMessage();
		msg.what = BUFFER_UPDATE;
		msg.getData().putInt("percent", percent);
		handler.sendMessage(msg);
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
		Message msg = handler.obtainMessage();
		msg.what = SEEK_COMPLETE;
		msg.getData().putString("timeText",
				getTimeText(getPosition(), getDuration()));
		handler.sendMessage(msg);
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int type, int status) {
		// Buffering start shows the loading text and buffering end sends CAN_PLAY; returning false
		// leaves the info unhandled.
		if (type == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			loading();
		} else if (type == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			handler.sendEmptyMessage(CAN_PLAY);
		}
		return false;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// PREPARED goes out before start and the seeks; when newPlay and isRestart are both set,
		// the restart seek runs last and wins.
		handler.sendEmptyMessage(PREPARED);
		player.start();
		if (newPlay) {
			mediaPlayer.seekTo(videoData.getHistoryPosition());
			newPlay = false;
		}
		if (isRestart) {
			mediaPlayer.seekTo(position);
			isRestart = false;
		}
		isOver = false;
		// Resumes the progress ticker, which stopped once isOver was set.
		task.postDelayed(runner, 1);
	}

	private void errorHandle(MediaPlayer mp, int what, int extra) {
		// Shows both error codes in the message text; the player argument is not read.
		Message msg = handler.obtainMessage();
		msg.getData().putString("text",
				"发生错误，错误码：(" + what + "," + extra + ")");
		msg.what = PLAY_ERROR;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns true for the listed codes and for what == -38, so the player does not go on to
		// call onCompletion; any other code returns false, and the player then calls onCompletion.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == 200 || extra == 100
					|| extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
				errorHandle(mp, what, extra);
			} else {
				return false;
			}
		} else if (what == -38) {
			// handled silently
		} else {
			return false;
		}
		return true;
	}

	public String getTimeText(int position, int dura) {
		// Formats both values with StringUtils.getTimeStr, joined by " / ".
		return StringUtils.getTimeStr(position) + " / "
				+ StringUtils.getTimeStr(dura);
	}

	/**
	 * 让网络播放器SurfaceView和视频SurfaceHolder挂钩的
	 * */
	public static class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("mediaPlayer", "surface changed");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			synchronized (this) {
				// Attaches the new surface to the shared player, then wakes any thread waiting on
				// this callback's monitor.
				mediaPlayer.setDisplay(holder);
				Log.i("mediaPlayer", "surface created");
				notifyAll();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			synchronized (this) {
				try {
					// Pauses because the player loses its display with the surface; a failure here
					// is only logged.
					mediaPlayer.pause();
					Log.i("mediaPlayer", "surface destroyed");
				} catch (Exception e) {
					Log.e("mediaPlayer", "surface destroyed pause error");
				}
				notifyAll();
			}
		}

	}
	public void release() {
		// Nulls handler and task so the ticker and the save loop stop; the instance can't play
		// again after this.
		mediaPlayer.release();
		executorService.shutdown();
		executorService = null;
		videoData = null;
		handler = null;
		task = null;
		mediaPlayer = null;
	}
}
