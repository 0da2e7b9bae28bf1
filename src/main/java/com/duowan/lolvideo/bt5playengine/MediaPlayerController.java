/*
 * Inflates a playback toolbar by resource name and binds its play/pause box, forward and back
 * buttons, seek bar and time labels to an IMediaPlayerControl. The context must be an Activity,
 * and the usual order is to construct, call setMediaPlayerControl, then initSetup, then
 * onStartTimer, because the timer tasks use both the player and the views. Three Timers fire every
 * second after 500 ms: one polls position and duration, one re-enables the controls, and one syncs
 * isPlaying and the checkbox. While lockTask is set, all three skip their work. Buttons disable
 * themselves when clicked until the next re-enable tick, which throttles repeated taps.
 */
package com.duowan.lolvideo.bt5playengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 播放器界面控制
 *
 */
public class MediaPlayerController{
	private View mControlRootView;//播放工具栏根View
	private View mControlView;//播放工具栏控制区域
	private View mControlViewTop; //播放工具栏top区域（预留）
	
	private View mShareView;//分享按钮（预留）
	private View mBackBtn;//返回按钮（预留）
	private View mFavorView;//喜欢按钮（预留）
	
	private CheckBox mPlayPause;//暂停与播放按钮
	private SeekBar mPlaySeekbar;//播放进度条
	private Timer seekBarTimer;//播放进度条定时器
	
	private TextView mVideoSeg;//分段选择
	private TextView mNetworkState;//网络情况显示
	private TextView mPlaytimeText;//播放时间与进度
	private TextView mPlayDurationText;//视频长度
	
	private View mForward;//快进
	private View mBackward;//快退
	
	private boolean isShowing;//工具栏是否显示
	private boolean isPlaying;//视频是否播放
	/**
	 * Set by lockOperate; makes every timer task skip its work until unLockOperate.
	 */
	private boolean lockTask;
	
	private IMediaPlayerControl mMediaPlayerControl;//播放器接口
	
	private Activity mActivity;
	private Resources mResource;
	private String mPkgName;
	private LayoutInflater mLayoutInflater;

	private Handler hideHandler;
	private Runnable hideRunner;
	/**
	 * Delay in milliseconds before hideHandle's scheduled hide.
	 */
	private final long STAY_TIME = 5000;
	
	private Timer stateTimer;
	private Timer actionTimer;
	private Timer updatebuffSeekBarTimer;
	/**
	 * Written by the polling timer, the seek bar listener and the drop handler, and used as the
	 * base for forward and back steps.
	 */
	private int mCurrentPosition;
	
	public MediaPlayerController(Context context) {
		// Casting fails at once if the context is not an Activity.
		mActivity = (Activity) context;
		mResource = mActivity.getResources();
		mPkgName = mActivity.getPackageName();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/***
	 * 初始化控制器
	 */
	public void initSetup() {
		// Widgets must exist before show() touches mControlView.
		initBaseWidget();
		initBaseParams();
		show();//初次显示
	}

	public void setMediaPlayerControl(IMediaPlayerControl player) {
		mMediaPlayerControl = player;
	}

	private void initBaseParams() {
		hideRunner = new Runnable() {
			public void run() {
				hide();
			}
		};
		hideHandler = new Handler();
	}

	public void setInitPosition(int position) {
		// Needs setMediaPlayerControl and initSetup to have run first.
		mMediaPlayerControl.seekTo(position);
		seekBarTo(position);
	}
	
	@SuppressLint("HandlerLeak")
	public void initTimerTask() {
		// Created on the calling thread's Looper, so call this on the UI thread; the timer threads
		// route view updates through it.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				synchronized (this) {
					// Code 0 carries the duration in arg1 and the position in arg2; code 1 aligns
					// the checkbox with isPlaying.
					if (msg.what == 0) {
						updateTextViewWithTimeFormat(mPlayDurationText, msg.arg1);
						updateTextViewWithTimeFormat(mPlaytimeText, msg.arg2);
					}else if(msg.what == 1){
						if(mPlayPause.isChecked()){
							if(!isPlaying){
								mPlayPause.setChecked(false);
							}
						}else{
							if(isPlaying){
								mPlayPause.setChecked(true);
							}
						}
					}
				}
			}
		};
		
		seekBarTimer = new Timer();					
		seekBarTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!lockTask){
				// Polls only once the player is prepared or has buffered something, and dura > 0
				// shows that duration information has loaded.
				if (mMediaPlayerControl.isPrepared() || mMediaPlayerControl.getBufferPercentage() > 0) {
					int dura = mMediaPlayerControl.getDuration();
					if (dura > 0) {// 判断是否已经加载到了duration等信息
						mCurrentPosition = mMediaPlayerControl.getCurrentPosition();
						seekBarTo(mCurrentPosition);
						Message msg = handler.obtainMessage();
						msg.arg1 = dura;
						msg.arg2 = mCurrentPosition;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}}
			}
		}, 500, 1000);
		
		actionTimer = new Timer();					
		actionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!lockTask){
				// 控件只在UI线程改动
				handler.post(new Runnable() {
					public void run() {
						// Each tick re-enables the controls that the click handlers disabled.
						mPlayPause.setClickable(true);
						mForward.setClickable(true);
						mBackward.setClickable(true);
						mPlaySeekbar.setClickable(true);
					}
				});
			}}
		}, 500, 1000);
		
		stateTimer = new Timer();					
		stateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!lockTask){
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				// isPlaying is refreshed after this tick's message is posted, and the click
				// handlers also read it.
				isPlaying = mMediaPlayerControl.isPlaying();
			}}
		}, 500, 1000);
	}
	
	public void lockOperate(){
		lockTask = true;
		// Only the bottom container becomes unclickable; the timers also stop re-enabling the
		// buttons.
		mControlView.setClickable(false);
	}
	
	public void unLockOperate(){
		lockTask = false;
		mControlView.setClickable(true);
	}
	
	private void initBaseWidget() {
		// Layout and ids are looked up by name in the app package at runtime, so those resource
		// names must exist there.
		mControlRootView = mLayoutInflater.inflate(mResource.getIdentifier("nv_t5mediacontroller",
				"layout", mPkgName), null);
		mControlView = mControlRootView.findViewById(mResource.getIdentifier(
				"play_controller_bottom", "id", mPkgName));
		mPlayPause = (CheckBox) mControlRootView
				.findViewById(mResource.getIdentifier("play_pause", "id",
						mPkgName));
		mForward = mControlRootView.findViewById(mResource.getIdentifier(
				"play_right", "id", mPkgName));
		mBackward = mControlRootView.findViewById(mResource.getIdentifier(
				"play_left", "id", mPkgName));
		mPlaySeekbar = (SeekBar) mControlRootView.findViewById(mResource
				.getIdentifier("play_seekbar", "id", mPkgName));
		mNetworkState = (TextView) mControlRootView.findViewById(mResource
				.getIdentifier("play_network_state", "id", mPkgName));
		mVideoSeg = (TextView) mControlRootView.findViewById(mResource
				.getIdentifier("video_seg_sel", "id", mPkgName)); 
		mPlaytimeText = (TextView) mControlRootView.findViewById(mResource
				.getIdentifier("playtime_tv", "id", mPkgName));
		mPlayDurationText = (TextView) mControlRootView.findViewById(mResource
				.getIdentifier("duration_tv", "id", mPkgName));

        mControlView.setFocusable(true);
        mControlView.setFocusableInTouchMode(true);
        ((ViewGroup)mControlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mControlView.requestFocus();
        
		//播放与暂停点击事件
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The analytics event is chosen from the state before the toggle.
				if (isPlaying) {
					MobclickAgent.onEvent(mActivity, "PLAY_CLICK_PAUSE");
				} else {
					MobclickAgent.onEvent(mActivity, "PLAY_CLICK_START");
				}
				pauseOrPlay();
				// Stays disabled until the next action timer tick.
				mPlayPause.setClickable(false);
			}
		});
		//快进
		mForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "PLAY_CLICK_FORWARD");
				if (mMediaPlayerControl.canSeekForward()) {
					// The step is 2% of the duration using integer division. For duration 250000
					// the step is 250000/100*2 = 5000, so from 247000 the target of 252000 is at
					// or past the end and the seek goes to 250000. Durations below 100 give a step
					// of 0.
					if (mCurrentPosition + mMediaPlayerControl.getDuration() / 100 * 2 >= mMediaPlayerControl.getDuration()) {
						mMediaPlayerControl.seekTo(mMediaPlayerControl.getDuration());
					} else {
						mMediaPlayerControl.seekTo(mCurrentPosition + mMediaPlayerControl.getDuration() / 100 * 2);
					}
				}
				mForward.setClickable(false);
			}
		});
		//快退
		mBackward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "PLAY_CLICK_BACKWARD");
				if (mMediaPlayerControl.canSeekBackward()) {
					// Clamps the backward step at 0 in the same way.
					if (mCurrentPosition - mMediaPlayerControl.getDuration() / 100 * 2 <= 0) {
						mMediaPlayerControl.seekTo(0);
					} else {
						mMediaPlayerControl.seekTo(mCurrentPosition - mMediaPlayerControl.getDuration() / 100 * 2);
					}
				}
				mBackward.setClickable(false);
			}
		});
		//滑动条
		mPlaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				MobclickAgent.onEvent(mActivity, "PLAY_DRAG_PLAYBACK");
				System.out.println("onStopTrackingTouch getProgress() : " + seekBar.getProgress());
				int pos = seekBar.getProgress();
				// Before the player is prepared, the drop is only kept in mCurrentPosition.
				if (mMediaPlayerControl.isPrepared()) {
					mMediaPlayerControl.seekTo(pos);
				} else {
					mCurrentPosition = pos;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 拖动时暂时禁止点击
				seekBar.setClickable(false);
			}
			//进度变化时记录当前位置
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This also fires for seekBarTo calls from the polling timer, so mCurrentPosition
				// follows both user drags and playback.
				mCurrentPosition = seekBar.getProgress();
			}
		});
	}

	//设置标题
	public void setTitle(String text) {
	}

	public void hide() {
		mControlView.setVisibility(View.GONE);
		isShowing = false;
	}

	public void show() {
		mControlView.setVisibility(View.VISIBLE);
		isShowing = true;
	}

	private void pauseOrPlay() {
		// Resuming sets isPlaying and the checkbox at once. Pausing only happens when canPause
		// allows it; otherwise nothing changes.
		if (isPlaying) {
			pause();
		} else {
			isPlaying = true;
			mMediaPlayerControl.resume();
			mPlayPause.setChecked(true);
		}
	}

	private void pause() {
		if (isPlaying && mMediaPlayerControl.canPause()) {
			isPlaying = false;
			mMediaPlayerControl.pause();
			mPlayPause.setChecked(false);
		}
	}

	private boolean isShowing() {
		return isShowing;
	}

	public void seekBarTo(int position) {
		// Progress uses the player's position values directly.
		mPlaySeekbar.setProgress(position);
	}

	/***
	 * 改变拖动栏前景
	 * 
	 * @param percent
	 *            拖动栏前景进度
	 */
	public void seekBarSecondaryTo(int percent) {
		mPlaySeekbar.setSecondaryProgress(percent);
	}
	
	public void release(){
		// actionTimer and stateTimer are created together with seekBarTimer, so one null check
		// covers all three.
		if(seekBarTimer!=null){
			seekBarTimer.cancel();
			actionTimer.cancel();
			if(updatebuffSeekBarTimer!=null){
				updatebuffSeekBarTimer.cancel();
			}
			stateTimer.cancel();
		}
	}

	private void hideHandle() {
		// Removing the pending hide first means each call restarts the 5-second countdown rather
		// than adding another hide.
		hideHandler.removeCallbacks(hideRunner);
		hideHandler.postAtTime(hideRunner, SystemClock.uptimeMillis() + STAY_TIME);
	}
	
	public View getmControlRootView() {
		return mControlRootView;
	}

	public void setmControlRootView(View mControlRootView) {
		this.mControlRootView = mControlRootView;
	}

	public TextView getmPlaytimeText() {
		return mPlaytimeText;
	}

	public CheckBox getmPlayPause() {
		return mPlayPause;
	}

	public void setmPlayPause(CheckBox mPlayPause) {
		this.mPlayPause = mPlayPause;
	}

	public void setmPlaytimeText(TextView mPlaytimeText) {
		this.mPlaytimeText = mPlaytimeText;
	}

	public TextView getmPlayDurationText() {
		return mPlayDurationText;
	}

	public void setmPlayDurationText(TextView mPlayDurationText) {
		this.mPlayDurationText = mPlayDurationText;
	}

	public SeekBar getmPlaySeekbar() {
		return mPlaySeekbar;
	}

	public void setmPlaySeekbar(SeekBar mPlaySeekbar) {
		this.mPlaySeekbar = mPlaySeekbar;
	}

	public TextView getmVideoSeg() {
		return mVideoSeg;
	}

	public void setmVideoSeg(TextView mVideoSeg) {
		this.mVideoSeg = mVideoSeg;
	}

	public TextView getmNetworkState() {
		return mNetworkState;
	}

	public void setmNetworkState(TextView mNetworkState) {
		this.mNetworkState = mNetworkState;
	}
	
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		// Treats the value as seconds. For example, 3725 gives hh=1, mm=2, ss=5, shown as
		// "01:02:05", and 125 gives "02:05".
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}
	
	
	protected void clearPlayerControllerData() {
		// Resets both labels to "00:00" and the bar to 0.
		updateTextViewWithTimeFormat(mPlayDurationText, 0);
		updateTextViewWithTimeFormat(mPlaytimeText, 0);
		mPlaySeekbar.setProgress(0);
	}
	
	/***
	 * 开始计时器
	 */
	public void onStartTimer(){
		// Each call creates three new Timers in the same fields, so call onStopTimer first when
		// restarting to cancel the previous ones.
		initTimerTask();
	}
	
	public void onStopTimer(){
		// A cancelled Timer cannot be scheduled again; restarting goes through onStartTimer, which
		// creates new ones.
		if(seekBarTimer!=null){
			seekBarTimer.cancel();
			actionTimer.cancel();
			stateTimer.cancel();
			seekBarTimer.purge();
			actionTimer.purge();
			stateTimer.purge();
		}
	}
	
	
}
