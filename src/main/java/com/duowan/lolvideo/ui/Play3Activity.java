/*
 * Segmented video player. onCreate builds the player and custom controller, then, if checkNetwork
 * passes, resolves segment addresses from the Video extra or by a page-URL lookup. A PlayList
 * walks the addresses with a cursor. start resolves the next one through HttpUtils.getLastUrl on
 * the HTTP executor, then resets the player and prepares it asynchronously on the handler's
 * thread. Preparation starts playback and unlocks the controller; completion moves to the next
 * segment or finishes the activity.
 */
package com.duowan.lolvideo.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.MyMediaController;
import com.duowan.lolvideo.adapter.MyMediaPlayer;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;
import com.duowan.lolvideo.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;

public class Play3Activity extends XActivity {

	private MyMediaController mc;

	private MyMediaController.MediaPlayerControl mediaPlayerControl;

	private MyMediaPlayer mediaPlayer;

	private Video video;

	private PlayList playList;

	private Timer recordProgressTimer;

	private LoadingHandler loadingHandler;

	private Handler loadHandler;

	private String[] videoUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.play_controller);
		video = (Video) getIntent().getSerializableExtra("video");

		mediaPlayer = new MyMediaPlayer(this);
		mc = new MyMediaController(this);

		// Player and controller are created before the network check, so onDestroy has both to
		// release even when nothing loads.
		attach();
		mc.setup();

		if (checkNetwork()) {
			loading();
			checkVideo(new Runnable() {
				public void run() {
					// PlayList captures videoUrls when it is constructed, so it must be built
					// here, after the worker has set them.
					playList = new PlayList();
					initMediaPlayer();
					start();
				}
			});
		}
	}

	/**
	 * 检测确认视频数据
	 */
	public void checkVideo(final Runnable callback) {
		loadHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					callback.run();
				} else if (msg.what == 0) {
					showToast("找不到该视频数据！");
				} else if (msg.what == 2) {
					loadingHandler.setBlackBackground();
					loadingHandler.loadStart();
				}
			};
		};
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// A Video that already carries addresses skips the network lookup; a null or empty
				// lookup result is reported as 0.
				if (video.url == null) {
					List<String> list = VideoProvider.queryVideoInfo(video.pageUrl);
					if (list != null && !list.isEmpty()) {
						String[] urls = new String[list.size()];
						videoUrls = list.toArray(urls);
						loadHandler.sendEmptyMessage(1);
					} else {
						loadHandler.sendEmptyMessage(0);
					}
				} else {
					videoUrls = video.url;
					loadHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void attach() {

		mediaPlayerControl = new MyMediaController.MediaPlayerControl() {
			// 时长等待设置一次，以减少计算量
			private int duration;

			@Override
			public void start() {
				mediaPlayer.start();
			}

			@Override
			public void stop() {
				mediaPlayer.stop();

			}

			@Override
			public void pause() {
				mediaPlayer.pause();
			}

			@Override
			public void resetDuration() {
				if (mediaPlayer != null && mediaPlayer.isPrepared()) {
					duration = mediaPlayer.getDuration();
				}
			}

			@Override
			public int getDuration() {
				// Returns -1 until prepared. After that, a cached positive duration is reused;
				// otherwise the duration is fetched again, so a 0 is retried on the next call.
				return (mediaPlayer != null && mediaPlayer.isPrepared()) ? (duration > 0 ? duration : (duration = mediaPlayer
						.getDuration())) : -1;
			}

			@Override
			public int getCurrentPosition() {
				return mediaPlayer.getCurrentPosition();
			}

			@Override
			public void seekTo(int pos) {
				mediaPlayer.seekTo(pos);
			}

			@Override
			public boolean isPlaying() {
				return mediaPlayer != null && isPrepared() ? mediaPlayer.isPlaying() : false;
			}

			@Override
			public int getBufferPercentage() {
				return mediaPlayer.getBufferingPercent();
			}

			@Override
			public boolean canPause() {
				return isPrepared();
			}

			@Override
			public boolean canSeekBackward() {
				int pos = getCurrentPosition();
				int dura = getDuration();
				// Integer percent: 5000 ms of 100000 gives 5, so seeking back is allowed; 2000 ms
				// gives 2, so it is not.
				return pos * 100 / dura > 2;
			}

			@Override
			public boolean canSeekForward() {
				int pos = mediaPlayer.getCurrentPosition();
				int dura = getDuration();
				// 98000 ms of 100000 gives 98, which is not below 98, so forward seeking stops
				// near the end.
				return pos * 100 / dura < 98;
			}

			@Override
			public boolean isPrepared() {
				return mediaPlayer.isPrepared();
			}

			@Override
			public void setDisplay(SurfaceHolder holder) {
				mediaPlayer.setDisplay(holder);
			}
		};
		mc.setMediaPlayerControl(mediaPlayerControl);
	}

	private void initMediaPlayer() {
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mediaPlayer.setBufferingPercent(percent);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// True while cursor still indexes a URL; with 3 URLs, after segments 0 and 1 the
				// cursor is 2, so the third segment plays.
				if (playList.isHaveVideo()) {
					loading();
					mc.lockOperate();
					start();
				} else {
					Toast.makeText(Play3Activity.this, "播放完毕！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The prepared flag gates duration, isPlaying and canPause. resetDuration must
				// come after it, because it reads the duration only when prepared.
				mediaPlayer.setPrepared(true);
				mediaPlayer.start();
				mc.unLockOperate();
				mediaPlayerControl.resetDuration();
				loaded();
			}
		});

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return true;
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On a timeout the same segment is loaded again; any other error is shown and
				// returns false, so the completion listener goes on to the next segment or closes.
				if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {// 需要播放的视频连接请求超时
					// getVideoUrl already moved cursor past the failing segment; stepping it back
					// makes start fetch that segment again.
					playList.cursor--;
					loading();
					mc.lockOperate();
					start();
					return true;
				}
				showToast("播放出错！");
				return false;
			}
		});
		mc.lockOperate();
		mc.initTask();
	}

	private void start() {
		// Runs on the thread that called start. It receives the address the worker resolved, and
		// reset first returns the player to idle so a new source can be set.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource((String) msg.obj);
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
					showToast("播放出错！");
					finish();
				}
			}
		};
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String url = HttpUtils.getLastUrl(playList.getVideoUrl());
					Message msg = handler.obtainMessage();
					msg.obj = url;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Failures reach the handler's thread for the toast and finish; this includes
					// running out of URLs, which makes getVideoUrl throw.
					handler.post(new Runnable() {
						public void run() {
							showToast("获取播放地址失败！");
							finish();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mc.lockOperate();
		mc.release();
		if (recordProgressTimer != null) {
			recordProgressTimer.cancel();
		}
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Position saved in onPause and onStop, but only while the player is prepared.
	 */
	private int curpoint;

	@Override
	protected void onStop() {
		try {
			Log.d("on...", "stop");
			if (mediaPlayer.isPrepared()) {
				Log.d("on...", "stop");
				curpoint = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			Log.d("on...", "stop error");
		}
		super.onStop();
	}

	class PlayList {
		int cursor;
		/**
		 * Copies the activity's array reference when PlayList is constructed; a later reassignment
		 * of videoUrls is not seen.
		 */
		String[] urls = Play3Activity.this.videoUrls;

		public PlayList() {
		}

		public String getVideoUrl() {
			// Post-increment: returns urls[cursor], then advances the cursor.
			return urls[cursor++];
		}

		public boolean isHaveVideo() {
			// With 2 URLs, cursor 1 gives true and cursor 2 gives false.
			return urls != null && urls.length != 0 && cursor <= (urls.length - 1) ? true : false;
		}
	}

	/**
	 * The public method with a View parameter matches what a layout onClick attribute requires.
	 */
	public void close(View view) {
		finish();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			if (mediaPlayer.isPrepared()) {
				Log.d("on...", "pause");
				curpoint = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			Log.d("on...", "pause error");
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
