/*
 * Drives a video player's on-screen controls inside an Activity: it finds the layout's widgets,
 * wires their clicks and seek bar to an externally supplied MediaPlayerControl, and keeps the seek
 * bar, time label and play/pause box in step with playback. Four java.util.Timer tasks poll the
 * player on background threads and pass label and check-box updates to a Handler bound to the
 * thread that called initTask. Call setMediaPlayerControl before setup and initTask, and setup
 * before initTask, because the timers, listeners and surface callback all use mpc and the widgets;
 * release cancels the timers. The lockTask flag, shared by every timer task, makes them skip their
 * work while set.
 */
package com.duowan.lolvideo.player;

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

public class MediaPlayerController {

	private Activity activity;

	private boolean isShowing;

	
	/**
	 * Cached playback state, written by pauseOrPlay and pause and refreshed from mpc.isPlaying()
	 * once a second by stateTimer; the play/pause box is synced to it.
	 */
	private boolean isPlaying;

	private CheckBox playPause;

	private View forward;

	private View back;

	private SeekBar playSeekbar;

	private TextView timeText;

	private View favorView;

	private View shareView;

	private TextView playTitle;

	private Timer seekBarTimer;

	private MediaPlayerControl mpc;

	private View controlViewTop;

	private View controlView;
	
	/**
	 * Last known playback position in the player's units, set by the polling timer, by seek bar
	 * changes, and by a drag made before the player is prepared.
	 */
	private int position;

	private SurfaceView surfaceView;

	private View backBtn;

	private Timer updatebuffSeekBarTimer;
	
	private Timer stateTimer;
	
	private Timer actionTimer;
	
	private Runnable hideRunner;

	private Handler hideHandler;

	/**
	 * Wall-clock time of the previous surface tap, used to detect a double tap.
	 */
	private long surfaceClickTime;
	
	/**
	 * Milliseconds the controls stay visible after a single tap shows them.
	 */
	private final long STAY_TIME = 5000L;
	
	/**
	 * While true, every timer task skips its work.
	 */
	private boolean lockTask;

	/**
	 * Player operations the controller calls; the implementation is supplied through
	 * setMediaPlayerControl.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		void stop();

		boolean isPrepared();

		void setDisplay(SurfaceHolder holder);
		
		void resetDuration();
	
	}

	public MediaPlayerController(Context context) {
		activity = (Activity) context;
	}
	
	public void setup(){
		initBaseWidget();
		initBaseParams();
		show();
	}

	public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
		this.mpc = mediaPlayerControl;
	}
	
	private void initBaseParams(){
		hideRunner = new Runnable() {
			public void run() {
				hide();
			}
		};
		hideHandler = new Handler();
	}
	
	
	/**
	 * Seeks, then sets the bar to a percentage: position 30000 with duration 120000 gives
	 * 30000*100/120000 = 25. Duration must be nonzero or the integer division throws
	 * ArithmeticException.
	 */
	public void setInitPosition(int position){
		mpc.seekTo(position);
		seekBarTo(position*100/mpc.getDuration());
	}
	
	public void initTask(){
		// what 0 writes "position / duration" using arg1; what 1 flips the check box to match
		// isPlaying, touching it only when they differ.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				synchronized (this) {
					if(msg.what ==0){
						timeText.setText(StringUtils.getTimeStr(msg.arg1) + " / " + StringUtils.getTimeStr(mpc.getDuration()));
					}else if(msg.what == 1){
						if(playPause.isChecked()){
							if(!isPlaying){
								playPause.setChecked(false);
							}
						}else{
							if(isPlaying){
								playPause.setChecked(true);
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
					// Polls only once the player is prepared or has buffered something, and only
					// with a positive duration, so the percent division cannot divide by zero.
					if(mpc.isPrepared() || mpc.getBufferPercentage()>0){
						int dura = mpc.getDuration();
						if (dura > 0) {
							position = mpc.getCurrentPosition();
							seekBarTo(position * 100 / dura);
							Message msg = handler.obtainMessage();
							msg.arg1 = position;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				}
				
			}
		}, 1000L, 2000L);
		
		updatebuffSeekBarTimer = new Timer();
		updatebuffSeekBarTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!lockTask){
					// The secondary progress shows how much is buffered, as a percentage.
					seekBarSecondaryTo(mpc.getBufferPercentage());
				}
				
			}
		}, 1000L, 1000L);
		
		// re-enables controls that were made unclickable after a click
		actionTimer = new Timer();
		actionTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The setClickable calls are posted to the UI thread's handler.
				handler.post(new Runnable() {
					public void run() {
						// Skipped while locked; after unLockOperate the next tick restores these
						// controls, which click handlers disable to debounce repeated taps for up
						// to about a second.
						if(!lockTask){
							playPause.setClickable(true);
							forward.setClickable(true);
							back.setClickable(true);
							playSeekbar.setClickable(true);
							surfaceView.setClickable(true);
						}
					}
				});
			}
		}, 1000L, 1000L);
		
		stateTimer = new Timer();
		stateTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!lockTask){
					// The message is handled later on the handler's thread, so it may compare the
					// box against isPlaying from before or after the refresh below.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					isPlaying = mpc.isPlaying();
				}
			}
		}, 500L, 1000L);
	}
	
	
	/**
	 * Only the surface and the two control bars are made unclickable; the buttons inside them keep
	 * their state.
	 */
	public void lockOperate(){
		lockTask = true;
		surfaceView.setClickable(false);
		controlView.setClickable(false);
		controlViewTop.setClickable(false);
	}
	
	public void unLockOperate(){
		lockTask = false;
		surfaceView.setClickable(true);
		controlView.setClickable(true);
		controlViewTop.setClickable(true);
	}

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
		
		// The launching Intent must carry a Video under "video"; its title fills the header.
		final Video video = (Video) activity.getIntent().getSerializableExtra(
				"video");
		
		controlView.setFocusable(true);
		controlView.setFocusableInTouchMode(true);
		((ViewGroup)controlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		controlView.requestFocus();
		playTitle.setText(video.title);
		timeText.setText(StringUtils.getTimeStr(0) + " / " + StringUtils.getTimeStr(0));
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "COMMON_BACKWARD");
				activity.finish();
			}
		});
		// An already saved video gets a disabled favor button; otherwise one click saves it and
		// disables the button.
		if (VideoProvider.checkFavorVideo(video))
			favorView.setEnabled(false);
		else {
			favorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "PLAY_CLICK_FAVOR");
					VideoProvider.saveFavorVideo(video);
					favorView.setEnabled(false);
				}
			});
		}
		setDisplay();
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback is paused before sharing leaves the player.
				pause();
				VideoHandler.shareVideo(video, activity);
			}
		});
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isShow = isShowing();
				// a second click within 500 ms toggles playback
				if(System.currentTimeMillis() - surfaceClickTime < 500L){
					// After toggling, isShow takes the new playing state, so a double tap that
					// starts playback hides the controls and one that pauses shows them with the
					// auto-hide timer; the surface stays unclickable until actionTimer re-enables
					// it.
					pauseOrPlay();
					isShow = isPlaying;
					surfaceView.setClickable(false);
				}
				surfaceClickTime = System.currentTimeMillis();
				if (isShow) {
					hide();
				}else{
					show();
					hideHandle();
				}
			}
		});
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlaying)
					MobclickAgent.onEvent(activity, "PLAY_CLICK_PAUSE");
				else
					MobclickAgent.onEvent(activity, "PLAY_CLICK_START");
				pauseOrPlay();
				playPause.setClickable(false);
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "PLAY_CLICK_FORWARD");
				if (mpc.canSeekForward()) {
					// Steps 2% of the duration from the last polled position: duration 120000
					// gives 120000/100*2 = 2400. Dividing first means durations under 100 step by
					// 0.
					mpc.seekTo(position + mpc.getDuration() / 100 * 2);
				}
				forward.setClickable(false);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "PLAY_CLICK_BACKWARD");
				if (mpc.canSeekBackward()) {
					// Same 2% step as forward, subtracted; there is no clamp at zero.
					mpc.seekTo(position - mpc.getDuration() / 100 * 2);
				}
				back.setClickable(false);
			}
		});

		playSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						MobclickAgent.onEvent(activity, "PLAY_DRAG_PLAYBACK");
						// Converts percent to position: progress 25 of duration 120000 gives
						// 30000. An unprepared player only gets position stored.
						int pos = seekBar.getProgress() * mpc.getDuration()
								/ 100;
						if (mpc.isPrepared()) {
							mpc.seekTo(pos);
						} else {
							position = pos;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Disabled while dragging; actionTimer re-enables it on its next tick.
						seekBar.setClickable(false);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Also fires when the polling timer sets progress, so position is then
						// rounded to whole percent of the duration.
						position = seekBar.getProgress() * mpc.getDuration()
								/ 100;
					}
				});

	}
	
	public void setTitle(String text){
		playTitle.setText(text);
	}

	public void hide() {
		controlViewTop.setVisibility(View.GONE);
		controlView.setVisibility(View.GONE);
		isShowing = false;
	}

	public void show() {
		controlView.setVisibility(View.VISIBLE);
		controlViewTop.setVisibility(View.VISIBLE);
		isShowing = true;
	}

	/**
	 * Decides from the cached isPlaying, not from the player, so a stale cache can invert the
	 * action until stateTimer refreshes it.
	 */
	private void pauseOrPlay() {
		if (isPlaying) {
			pause();
		} else {
			isPlaying = true;
			mpc.start();
			playPause.setChecked(true);
		}
	}

	private void pause() {
		// Does nothing when not playing or when the player refuses to pause, leaving the check box
		// unchanged.
		if (isPlaying && mpc.canPause()) {
			isPlaying = false;
			mpc.pause();
			playPause.setChecked(false);
		}
	}

	private boolean isShowing() {
		return isShowing;
	}

	public void seekBarTo(int percent) {
		playSeekbar.setProgress(percent);
	}
	
	public void seekBarSecondaryTo(int percent){
		playSeekbar.setSecondaryProgress(percent);
	}

	public void release() {
		// The four timers are created together in initTask, so this one check covers all of them;
		// before initTask nothing is cancelled.
		if (seekBarTimer != null){
			seekBarTimer.cancel();
			actionTimer.cancel();
			updatebuffSeekBarTimer.cancel();
			stateTimer.cancel();
		}
	}

	private void hideHandle() {
		// Removing the pending hide first makes each tap restart the full STAY_TIME window instead
		// of stacking hides.
		hideHandler.removeCallbacks(hideRunner);
		hideHandler.postAtTime(hideRunner, SystemClock.uptimeMillis()
				+ STAY_TIME);
	}

	public void setDisplay() {
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Keeps the screen on while this surface is displayed.
		surfaceView.getHolder().setKeepScreenOn(true);
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("mediaPlayer", "surface changed");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The player receives the holder only once the surface exists, so video output cannot
			// start earlier.
			mpc.setDisplay(holder);
			Log.i("mediaPlayer", "surface created");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Pauses when the surface goes away; any exception is logged, not thrown, and
			// isPlaying is left for stateTimer to refresh.
			try {
				if (mpc.canPause()) {
					mpc.pause();
				}
				Log.i("mediaPlayer", "surface destroyed");
			} catch (Exception e) {
				Log.e("mediaPlayer", "surface destroyed pause error");
			}
		}
	}

}
