/*
 * Drives the on-screen controls of a video page through a MediaPlayerControl that the page
 * supplies. That control must be set before the surface is created, because setup registers the
 * surface callback that passes the holder to the player. It must also be set before initTask,
 * whose four timers poll the player for position, buffering and play state. The timers run off the
 * UI thread, so text and checkbox updates go through a Handler and clickability resets go through
 * runOnUiThread. lockOperate sets lockTask, which makes every timer skip its work, and release
 * cancels the timers.
 */
package com.duowan.lolvideo.ov.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放控制器
 * 
 */
public class MyMediaController {
	
	/**
	 * Milliseconds the controls stay visible after a tap shows them; hideHandle uses this value.
	 */
	private final long STAY_TIME = 5000;
	
	private Activity activity;//视频播放页面
	private TextView timeText; //视频播放的总时间 /视频当前播放到的位置
	private SeekBar playSeekbar; //播放进度条
	private View backBtn;// 后退按钮
	private View forward,back;//快进，快退按钮
	
	private TextView playTitle;// 播放的视频标题
    private View controlViewTop;// 视频标题和分享等按钮所在的layout
	private View controlView;// 播放图标、播放位置、声音等控制
	private SurfaceView surfaceView;// 播放图像
	private CheckBox playPause;// 播放暂停按钮
	private View favorView;// 收藏按钮
	private View shareView;// 分享按钮
	private boolean isShowing;// 储存整个控制器显示状态
	/**
	 * This is the controller's own view of playback. pauseOrPlay and pause set it, and the state
	 * message overwrites it from mpc.isPlaying() once a second.
	 */
	private boolean isPlaying;// 储存播放暂停状态
	private Timer seekBarTimer;// 播放进度动态显示
	private Timer stateTimer;// 播放暂停状态动态显示
	private Handler hideHandler; //控制隐藏的延时器
    private Runnable hideRunner;
    private Timer updatebuffSeekBarTimer;//缓冲进度跟新
    private Timer actionTimer; //控制某些操作必须要进度条操作1秒后才能进行
    
	/**
	 * Last playback position in milliseconds. The progress timer and the seek bar listener write
	 * it, and the forward and back jumps start from it.
	 */
	private int position;// 播放的位置
	
	private boolean lockTask;// 锁定动态任务
	/**
	 * Time of the last surface tap from System.currentTimeMillis; two taps less than 500 ms apart
	 * count as a double tap.
	 */
	private long surfaceClickTime;// 判断双击事件的时间
	
	private MediaPlayerControl mpc;// 视频播放类实例
	
	public MyMediaController(Context context) {
		activity = (Activity) context;
	}
	
	/**
	 * The activity's layout and its "video" intent extra must already be present, because
	 * initBaseWidget reads both.
	 */
	public void setup(){
		initBaseWidget();
		initBaseParams();
		show();
	}
	
	/**
	 * 传入一个视频播放的控制类
	 * 
	 * @param mpc
	 *            视频播放类实例
	 */
	public void setMediaPlayerControl(MediaPlayerControl mpc) {
		this.mpc = mpc;
	}
	
	/**
	 * 初始化参数
	 */
	private void initBaseParams(){
		hideRunner = new Runnable() {
            public void run() {
                hide();
            }
        };
		// Created on the calling thread, so setup must run on a thread with a Looper, such as the
		// UI thread.
		hideHandler = new Handler();
	}
	
	/**
	 * 初始化播放位置
	 * @param initPosition
	 */
	public void setInitPosition(int initPosition){
		// For example, initPosition 30000 with a 600000 ms duration gives 30000*100/600000 = 5
		// percent on the bar. getDuration must be nonzero here or the division throws.
		mpc.seekTo(initPosition);
        seekBarTo(initPosition*100/mpc.getDuration());
	}
	
	/**
	 * 初始化动态任务
	 */
	public void initTask() {
		/**
		 * 逻辑控制
		 */
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				synchronized (this) {
					// 更新位置显示
					if (msg.what == 0) {
						// arg1 carries the position sampled by the progress timer, while the
						// duration is read fresh from the player.
						timeText.setText(StringUtils.getTimeStr(msg.arg1)
								+ " / "
								+ StringUtils.getTimeStr(mpc.getDuration()));
					}
					// 更新播放状态显示
					else if (msg.what == 1) {
						// Reads the player's state here on the UI thread, where the click handlers
						// also use the flag, and syncs the checkbox to it, so the button follows
						// playback changes not made through it.
						isPlaying = mpc.isPlaying();
						if (playPause.isChecked()) {
							if (!isPlaying) {
								playPause.setChecked(false);
							}
						} else {
							if (isPlaying) {
								playPause.setChecked(true);
							}
						}
					}
				}
			}
		};
		// 进度条动态显示任务
		seekBarTimer = new Timer();
		// Starts after 1 s and repeats every 2 s. It waits until the player is prepared or has
		// buffered something and reports a positive duration. For example, position 90000 of
		// 600000 ms sets the bar to 15.
		seekBarTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!lockTask) {
					if (mpc.isPrepared() || mpc.getBufferPercentage() > 0) {
						int dura = mpc.getDuration();
						if (dura > 0) {
							position = mpc.getCurrentPosition();// 当前播放位置
							// 刷新进度条完成度
							seekBarTo(position * 100 / dura);
							// 刷新位置显示
							Message msg = h.obtainMessage();
							msg.arg1 = position;
							msg.what = 0;
							h.sendMessage(msg);
						}
					}
				}
			}
		}, 1000, 2000);
		
		// 刷新缓冲进度条
		updatebuffSeekBarTimer = new Timer();
		// Every second the buffer percentage is copied straight into the secondary progress, since
		// the bar is driven in percent throughout.
		updatebuffSeekBarTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!lockTask) {
					seekBarSecondaryTo(mpc.getBufferPercentage());
				}
			}
		}, 1000, 1000);
		
		// 操作任务
		actionTimer = new Timer();
		// Every second this re-enables the buttons, bar and surface that their click handlers
		// disabled, so each control accepts about one click per second.
		actionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!lockTask) {
					// Views may only be changed on the UI thread, not on the timer's.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							playPause.setClickable(true);
							forward.setClickable(true);
							back.setClickable(true);
							playSeekbar.setClickable(true);
							surfaceView.setClickable(true);
						}
					});
				}
			}
		}, 1000, 1000);
		// 每秒执行一次，刷新播放暂停按钮显示状态
		stateTimer = new Timer();
		// Starts after 0.5 s; each second it asks the Handler to sync isPlaying and the play/pause
		// checkbox with the player.
		stateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!lockTask) {
					// 刷新播放暂停状态显示
					Message msg = h.obtainMessage();
					msg.what = 1;
					h.sendMessage(msg);
				}
			}
		}, 500, 1000);
	}
	
	// 锁定操作
	public void lockOperate() {
		// Only the surface and the two bars stop taking clicks. Buttons already disabled by a
		// click stay disabled because the action timer stops re-enabling them.
		lockTask = true;
		surfaceView.setClickable(false);
		controlView.setClickable(false);
		controlViewTop.setClickable(false);
	}
	
	// 解锁操作
	public void unLockOperate() {
		lockTask = false;
		surfaceView.setClickable(true);
		controlView.setClickable(true);
		controlViewTop.setClickable(true);
	}
	
	/**
	 * 设置基本按钮属性
	 * 
	 */
	private void initBaseWidget() {
		playTitle = (TextView) activity.findViewById(R.id.play_title);
		
		controlViewTop = activity.findViewById(R.id.play_controller_top);
		controlView = activity.findViewById(R.id.play_controller_bottom);
		
		surfaceView = (SurfaceView) activity.findViewById(R.id.playView);
		
		playPause = (CheckBox) activity.findViewById(R.id.play_pause);
		forward = activity.findViewById(R.id.play_right);
		back = activity.findViewById(R.id.play_left);
		playSeekbar = (SeekBar) activity.findViewById(R.id.play_seekbar);
		timeText = (TextView) activity.findViewById(R.id.play_time);
		
		favorView = activity.findViewById(R.id.favor);
		shareView = activity.findViewById(R.id.share);
		
		backBtn = activity.findViewById(R.id.back);
		
		// The intent must carry a serialized Video under "video". Its title fills the header, and
		// the same object is saved as a favourite and shared.
		final Video video = (Video) activity.getIntent().getSerializableExtra("video");
		
		controlView.setFocusable(true);
		controlView.setFocusableInTouchMode(true);
		((ViewGroup) controlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		controlView.requestFocus();
		
		playTitle.setText(video.title);// 初始化视频标题
		timeText.setText(StringUtils.getTimeStr(0) + " / "
				+ StringUtils.getTimeStr(0));
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 友盟日志统计-后退按钮
				MobclickAgent.onEvent(activity, "COMMON_BACKWARD");
				activity.finish();
			}
		});
		
		// 判断是否已经收藏，初始化
		if(VideoProvider.checkFavorVideo(video)){
			favorView.setEnabled(false);
		}else{
			favorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 友盟日志统计-收藏按钮
					MobclickAgent.onEvent(activity, "PLAY_CLICK_FAVOR");
					
					VideoProvider.saveFavorVideo(video);
					
					favorView.setEnabled(false);
				}
			});
		}
		
		// The player gets its display only later, when surfaceCreated fires.
		setDisplay();
		
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 先暂停视频的播放
				pause();
				// 执行分享
				VideoHandler.shareVideo(video, activity);
			}
		});
		
		// 控制界面按钮显示隐藏，并且为安全默认时间，防止播放或暂停按钮在没初始化前被点击
		surfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, a second tap 300 ms after the first toggles playback. The controls
				// then hide if playback started and show if it paused. A single tap just flips
				// visibility and, when showing, schedules the auto-hide.
				boolean isShow = isShowing();
				if (System.currentTimeMillis() - surfaceClickTime < 500) {
					pauseOrPlay();
					isShow = isPlaying;
					// The surface stays unclickable until the action timer re-enables it, which
					// swallows further taps for up to a second.
					surfaceView.setClickable(false);
				}
				surfaceClickTime = System.currentTimeMillis();

				if (isShow) {
					hide();
				} else {
					show();
					hideHandle();
				}
			}
		});
		
		playPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The event name is chosen from the state before the toggle.
				if(isPlaying){
					MobclickAgent.onEvent(activity, "PLAY_CLICK_PAUSE");
				}else{
					MobclickAgent.onEvent(activity, "PLAY_CLICK_START");
				}
					
				pauseOrPlay();
				// Blocks repeated clicks until the action timer makes the button clickable again.
				playPause.setClickable(false);
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				MobclickAgent.onEvent(activity, "PLAY_CLICK_FORWARD");
				
				if (mpc.canSeekForward()) {
					// 前进总时长的百分之二
					mpc.seekTo(position + mpc.getDuration() / 100 * 2);
				}
				forward.setClickable(false);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				MobclickAgent.onEvent(activity, "PLAY_CLICK_BACKWARD");
				// 后退总时长的百分之二
				if (mpc.canSeekBackward()) {
					// Same 2 percent step, backwards. The base position may lag the player by up
					// to the 2 s timer period.
					mpc.seekTo(position - mpc.getDuration() / 100 * 2);
				}
				back.setClickable(false);
			}
		});
		// 拖动进度条监听
		playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 友盟日志统计
				MobclickAgent.onEvent(activity, "PLAY_DRAG_PLAYBACK");
				
				// For example, progress 25 on a 600000 ms clip gives 25*600000/100 = 150000 ms.
				int pos = seekBar.getProgress() * mpc.getDuration()/100;
				if (mpc.isPrepared()) {
					mpc.seekTo(pos);// seekto为当前播放所在毫秒位置
				} else {// 未缓冲完毕时的处理
					// Before the player is prepared, only the position is remembered and no seek
					// is issued.
					position = pos;
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBar.setClickable(false);
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// This also runs when setProgress is called from the timers, not only on user
				// drags, so position follows the bar either way.
				int pos = seekBar.getProgress() * mpc.getDuration() / 100;
				position = pos;
			}
		});
	}
	/**
	 * 设置视频标题
	 * 
	 * @param title
	 *            视频标题
	 */
	public void setTitle(String title) {
		playTitle.setText(title);
	}
	
	/**
	 * 隐藏控制器
	 */
	public void hide() {
		controlViewTop.setVisibility(View.GONE);
		controlView.setVisibility(View.GONE);
		isShowing = false;
	}
	
	/**
	 * 显示控制器
	 */
	public void show() {
		controlView.setVisibility(View.VISIBLE);
		controlViewTop.setVisibility(View.VISIBLE);
		isShowing = true;
	}
	
	// 停止或开始
	private void pauseOrPlay() {
		if (isPlaying) {
			pause();
		} else {
			// The flag is set before start so the button listener and the double-tap logic see the
			// new state at once.
			isPlaying = true;
			mpc.start();
			playPause.setChecked(true);
		}
	}
	
	private void pause() {
		// When the player cannot pause, nothing changes: the flag and the checkbox stay as they
		// are.
		if (isPlaying && mpc.canPause()) {
			isPlaying = false;
			mpc.pause();
			playPause.setChecked(false);
		}
	}
	
	// 获取控制器显示状态
	private boolean isShowing() {
		return isShowing;
	}
	
	// 进度条更新
	public void seekBarTo(int percent) {
		playSeekbar.setProgress(percent);
	}

	// 缓存进度条更新
	public void seekBarSecondaryTo(int percent){
		playSeekbar.setSecondaryProgress(percent);
	}

	// 资源释放
	public void release() {
		// initTask creates all four timers together, so a non-null seekBarTimer means all of them
		// exist. Before initTask has run, this does nothing.
		if (seekBarTimer != null) {
			seekBarTimer.cancel();
			actionTimer.cancel();
			updatebuffSeekBarTimer.cancel();
			stateTimer.cancel();
		}
	}
	
	// 隐藏handle
	private void hideHandle() {
		// Removing the pending hide first restarts the 5 s countdown on each show instead of
		// stacking hides.
		hideHandler.removeCallbacks(hideRunner);
        hideHandler.postAtTime(hideRunner, SystemClock.uptimeMillis() + STAY_TIME);
	}
	
	// surface初始化
	public void setDisplay() {
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the screen on while this surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
    }
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("mediaPlayer", "surface changed");
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// Until this fires, the player has no surface to draw into.
			mpc.setDisplay(holder);
			Log.i("mediaPlayer", "surface created");
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
                // Pauses the player when its surface goes away; any exception is logged rather
                // than passed on.
                if (mpc.canPause()) {
                	mpc.pause();
                }
                Log.i("mediaPlayer", "surface destroyed");
            } catch (Exception e) {
                Log.e("mediaPlayer", "surface destroyed pause error");
            }
		}
	}

	/**
	 * 视频播放常用控制类
	 * 
	 * 
	 */
	public interface MediaPlayerControl {
		/**
		 * 视频播放(对应MediaPlayer的start())
		 */
		void start();
		
		/**
		 * 视频暂停(对应MediaPlayer的pause())
		 */
		void pause();
		
		/**
		 * 视频停止(对应MediaPlayer的stop())
		 */
		void stop();
		
		/**
		 * 播放时长(对应MediaPlayer的getDuration())
		 * 
		 * @return
		 */
		int getDuration();
		
		/**
		 * 播放当前位置(对应MediaPlayer的getCurrentPosition())
		 * 
		 * @return
		 */
		int getCurrentPosition();
		
		/**
		 * 拖动播放位置(对应MediaPlayer的seekTo())
		 * 
		 * @param pos
		 *            播放位置
		 */
		void seekTo(int pos);
		
		/**
		 * 是否正在播放(对应MediaPlayer的isPlaying())
		 * 
		 * @return
		 */
		boolean isPlaying();
		
		/**
		 * 是否加载就绪(对应MediaPlayer的OnPrepared事件)
		 * 
		 * @return
		 */
		boolean isPrepared();
		
		/**
		 * 后退操作
		 */
		boolean canSeekBackward();
		
		/**
		 * 前进操作
		 */
		boolean canSeekForward();
		
		/**
		 * 获取缓存百分比(对应MediaPlayer的OnBufferingUpdate事件)
		 * 
		 * @return
		 */
		int getBufferPercentage();
		
		/**
		 * 使用暂停代替停止
		 */
		boolean canPause();
		
		/**
		 * 重新获取播放时长
		 */
		void resetDuration();
		
		/**
		 * 播放界面初始化
		 * @param holder 界面
		 */
		void setDisplay(SurfaceHolder holder);
	}
}
