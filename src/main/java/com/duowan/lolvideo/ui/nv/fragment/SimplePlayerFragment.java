/*
 * Plays one video, or its numbered segments in turn, in a SurfaceView and keeps the on-screen
 * controls in step with playback. Player callbacks only update mCurrentState and post codes to
 * mPlayerHandler, and its handleMessage does all view work and tracks the PLAYER_* step in
 * mPlayerState. A load goes loadPlayVideoForMediaPlayer (local download or network URL lookup),
 * then PLAYER_INITIALIZED, initializePlayer, the surface callback, loadMediaPlayerData and
 * prepareAsync, then onPrepared, PLAYER_PREPARED and start. The playPause checkbox is the main
 * switch: most paths flip it and its listener does the real start or pause. The hosting activity
 * must implement SimplePlayerFragmentListener, and subclasses fill in the do* hooks.
 */
package com.duowan.lolvideo.ui.nv.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.bean.UserBean;
import com.duowan.lolvideo.db.DBOperator;
import com.duowan.lolvideo.letvapi.LetvAPI;
import com.duowan.lolvideo.ov.adapter.SegSpinnerAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoRecord;
import com.duowan.lolvideo.ov.handle.NetworkCheck;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.player.AbsMediaPlayer;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnBufferingUpdateListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnCompletionListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnErrorListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnInfoListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnPreparedListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnProgressUpdateListener;
import com.duowan.lolvideo.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import com.duowan.lolvideo.player.IMediaPlayerControl;
import com.duowan.lolvideo.player.MyMediaPlayer;
import com.duowan.lolvideo.player.SimplePlayerFragmentListener;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.utils.CommonUtil;
import com.duowan.lolvideo.videoserver.domain.Provider;
import com.duowan.lolvideo.videoserver.sitegrab.VideosGet;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses receive player events through the abstract do* hooks, which run on the main thread
 * from mPlayerHandler, after this class has already updated its own controls.
 */
public abstract class SimplePlayerFragment extends Fragment implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnProgressUpdateListener,
		OnVideoSizeChangedListener, OnClickListener, IMediaPlayerControl,
		OnTouchListener {

	private static final String TAG = SimplePlayerFragment.class.getSimpleName();

	/**
	 * Replaced with a new Timer on every onStart and cancelled on onStop; its task only posts
	 * PLAYER_PROGRESS_UPDATE, so the seek bar refreshes about once a second while the fragment is
	 * started.
	 */
	protected Timer mTimer;
	protected UpdateProgressBarTimerTask mTimerTask;
	/**
	 * Built in initHandler on the main thread. Player callbacks, the progress timer, the hide
	 * thread and the URL lookups all report through it, so view changes happen on that thread.
	 */
	protected Handler mPlayerHandler;
	protected Context mContext;
	protected RelativeLayout mSimplePlayerFragmentRl;
	protected RelativeLayout mControlBarRl;
	/**
	 * Obtained from MyMediaPlayer.getInstance() in createMediaPlayer and set to null by
	 * destroyMediaPlayer. Many branches test it together with isMPinErrState to choose between
	 * resuming the current player and loading again.
	 */
	protected MyMediaPlayer mMediaPlayer;
	protected SurfaceHolder mSurfaceHolder;
	/**
	 * Stays null until initializePlayer first runs with a URL. After that, later loads skip the
	 * surface callback and call loadMediaPlayerData directly.
	 */
	protected SurfaceHolderCallback mSurfaceHolderCallback;
	/**播放控制*/
	
	protected ImageButton mCenterPlayBtn;
	protected ImageButton mPlayBtn;
	protected ImageButton mFullScreenBtn;
	private Display display;
	protected TextView mNetworkState;
	/**
	 * Set only by showTopAndButtomControlBar and hideTopAndButtomControlBar; isHide is the flag
	 * the auto-hide logic reads.
	 */
	protected boolean isControllerShowing;
	protected SeekBar mSeekBar;
	protected TextView mPlaytimeTv;
	protected TextView mDurationTv;

	
	private TextView playTitle;
	private RelativeLayout errTipRelativeLayout;
	protected RelativeLayout mProgressRl;
	protected RelativeLayout mProgressBufferingRl;
	private View backward;
	public View forward;
	private View controlView;
	private View controlViewTop;
	private View backBtn;
	protected SurfaceView mVideoView;
	private View shareView;
	private View favorView;
	private View retryView;
	private View videoSegSelBtn;
	private SurfaceView surfaceView;
	private CheckBox playPause;
	private TextView timeText;
	private SeekBar soundSeekbar;
	private SeekBar playSeekbar;
	// Model support for  mediaplayer
	protected PlayVideo mPlayVideo;
	protected Video mVideo;
	protected UserBean mUserBean;

	// Model view data for   player
	protected SimplePlayerFragmentListener mSimplePlayerFragmentListener;
	/**
	 * Flipped by doFullScreenClick after the listener has been told the old value.
	 */
	protected boolean isFullScreen;
	protected KeyguardManager mKeyguardManager;
	protected View mView;

	protected Thread mHideThread;
	private SharedPreferences mSharedPreferences;
	
	/**
	 * All four times are in milliseconds. mTotalTime is also the seek bar maximum, mBufferTime is
	 * the buffered point, and mPauseTime is the position taken at the last pause.
	 */
	protected int mCurrentTime;
	protected int mTotalTime;
	protected int mBufferTime;
	protected int mPauseTime;

	protected DBOperator dbOperator;
	
	/**
	 * These values serve both as Message.what codes for mPlayerHandler and as values of
	 * mPlayerState; CONTROL_BAR_* and CLEAR_PLAYER_DATA share the same code space, so a new code
	 * must not reuse any of them.
	 */
	protected final int PLAYER_INITIALIZED = 0x0;// state for player state

	protected final int PLAYER_PREPARED = 0x1;// state for player state
	protected final int PLAYER_PROGRESS_UPDATE = 0x2;// state for player state
	protected final int PLAYER_BUFFERING_UPDATE = 0x3;// state for player state
	protected final int PLAYER_INFO = 0x4;// state for player state
	protected final int PLAYER_COMPLETION = 0x5;// state for player state
	protected final int PLAYER_ERROR = 0x7;// state for player state

	protected final int CONTROL_BAR_SHOW = 0x8;
	protected final int CONTROL_BAR_HIDE = 0x9;
	protected final int CLEAR_PLAYER_DATA = 10;
	
	/**
	 * Holds the last player message handled. PREPARED work runs only after INITIALIZED or
	 * PROGRESS_UPDATE, and COMPLETION work only after PROGRESS_UPDATE, so a repeated callback in a
	 * row does nothing.
	 */
	protected int mPlayerState = PLAYER_INITIALIZED;
	/**
	 * True while the top and bottom bars are hidden. The hide thread and toggleControlPanel read
	 * it to decide whether to show or hide.
	 */
	protected boolean isHide = false;
	
	/**
	 * Set by PLAYER_ERROR and by a failed loadMediaPlayerData, and cleared only after prepareAsync
	 * returns without throwing. While it is set, play reloads the video instead of resuming, and
	 * seeks, forward and backward do nothing.
	 */
	protected boolean isMPinErrState = false;
	

	/**
	 * True between onPause and onResume. The prepared handler and the surface callbacks check it
	 * so that playback does not start while the fragment is in the background.
	 */
	protected boolean isActivityPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mPlayVideo = new PlayVideo();
		mSharedPreferences = mContext.getSharedPreferences(
				"Dw_PlayerSeg_Record_Preference", Context.MODE_PRIVATE);
		mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		dbOperator = DBOperator.getInstance(mContext);
		mVideo = (Video) getArguments().getSerializable("playVideo");

		// The receiver registered here handles connectivity and screen events for the whole life
		// of the fragment, and onDestroy unregisters it.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION");
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mEventChangeReceiver, intentfilter);
	}

	/**
	 * Order matters: initBaseWidget finds the views, including the segment button, that
	 * initSurfaceView and setVideoSegBtnVisible use. The segment list is parsed before
	 * setCurrentVideoSeg reads it. Nothing here starts loading; that waits for a call to
	 * loadPlayVideoForMediaPlayer, for example from the center play button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.nv_player_fragment, container, false);
		isFullScreen = false;
		initBaseWidget();
		initSurfaceView();
		initHandler();

		initVideoSegData(mVideo);
		setCurrentVideoSeg();
		setVideoSegBtnVisible();
		return mView;
	
	}

	/**
	 * Starts the one-second progress ticks; onStop cancels them, so no progress messages arrive
	 * while the fragment is stopped.
	 */
	@Override
	public void onStart() {
		DebugLog.i(TAG, "---------onStart---");
		super.onStart();
		onStartTimer();
	}

	@Override
	public void onPause() {
		DebugLog.i(TAG, "----onPause---");
		super.onPause();
		isActivityPause = true;
	}

	@Override
	public void onResume() {
		DebugLog.i(TAG, "----onResume--- isActivityPause : " + isActivityPause);
		super.onResume();
		isActivityPause = false;
	}

	@Override
	public void onStop() {
		DebugLog.i(TAG, "----onStop---");
		super.onStop();
		onStopTimer();
	}

	/**
	 * The first tick comes after 1000 ms, then one every 1000 ms. The task runs on the Timer
	 * thread and only posts a message.
	 */
	protected void onStartTimer() {
		mTimer = new Timer();
		mTimerTask = new UpdateProgressBarTimerTask();
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	/**
	 * mTimerTask is always created together with mTimer, so it is non-null here. purge drops the
	 * cancelled task from the queue.
	 */
	protected void onStopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimerTask.cancel();
			mTimer.purge();
		}
	}

	/**
	 * Only flips the checkbox. CompoundButton calls its listener only when the checked state
	 * actually changes, and that listener does the start or pause.
	 */
	protected void operateMediaPlayer() {
		if(playPause != null ) {
			if(playPause.isChecked()){
				playPause.setChecked(false);
			}else{
				playPause.setChecked(true);
			}
		}

	}
	
	/**
	 * Checking the box resumes through the checkbox listener; a box that is already checked is
	 * left alone, so no second start happens.
	 */
	protected void operateMediaPlayerForScreenOn(){
		if(playPause != null && !playPause.isChecked()){
			playPause.setChecked(true);
		}
	}
	
	/**
	 * Unchecking makes the listener pause and store mPauseTime.
	 */
	protected void operateMediaPlayerForScreenOff(){
		if(playPause != null && playPause.isChecked()){
			playPause.setChecked(false);
		}
	}
	

	/**
	 * Both the error tip and the center button reset the player and the on-screen times through
	 * clearPlayerControllerData before asking for a new URL.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_error_rl:
			DebugLog.i(TAG, "----player_error_rl---");
			break;
		case R.id.player_error_tip:
			DebugLog.i(TAG, "----player_error_tip---");
			MobclickAgent.onEvent(mContext, "PLAY_CLICK_ERROR_TIP");
			clearPlayerControllerData();
			// 重新加载数据
			setTipsLayoutVisible(false, null);
			loadPlayVideoForMediaPlayer();
			break;
		case R.id.center_play_btn:
			DebugLog.i(TAG, "isMPinErrState ： " + isMPinErrState);
			MobclickAgent.onEvent(mContext, "PLAY_CLICK_CENTER_PLAY");
			clearPlayerControllerData();
			if (mMediaPlayer != null && !isMPinErrState) {
				// A healthy player restarts from the first segment here, though
				// loadPlayVideoForMediaPlayer then switches to any stored segment record. In the
				// error state the current index is kept and the same segment is loaded again.
				mCurrentVideoSegIndex = 0;
				setCurrentVideoSeg();
				mCenterPlayBtn.setVisibility(View.GONE);
				loadPlayVideoForMediaPlayer();
			} else if (mMediaPlayer != null && isMPinErrState) {
				loadPlayVideoForMediaPlayer();
			}
			break;

		case R.id.full_screen_btn:
			doFullScreenClick();
			break;
		default:
			break;
		}
	}

	protected void showCenterPlayBtn() {
		mCenterPlayBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the bars without starting the auto-hide countdown; the activity is told the new hidden
	 * state each time.
	 */
	protected void showControlBar() {
		isHide = false;
		showTopAndButtomControlBar();
		mSimplePlayerFragmentListener.changeControlState(isHide);
	}

	/**
	 * With isStartHide true, the CONTROL_BAR_SHOW message starts the 9-second auto-hide countdown.
	 */
	protected void showControlBar(boolean isStartHide) {
		isHide = false;
		showTopAndButtomControlBar();
		mSimplePlayerFragmentListener.changeControlState(isHide);
		if (isStartHide) {
			mPlayerHandler.sendEmptyMessage(CONTROL_BAR_SHOW);
		}
	}

	/**
	 * Does nothing in the error state, so the controls used to retry stay on screen.
	 */
	protected void hideControlBar() {
		if (!isMPinErrState) {
			isHide = true;
			hideTopAndButtomControlBar();
			mSimplePlayerFragmentListener.changeControlState(isHide);
		}

	}
	

	/**
	 * Interrupting the sleeping thread makes Thread.sleep throw, and the catch prints it, so that
	 * countdown never posts CONTROL_BAR_HIDE.
	 */
	protected void stopHideThread() {
		try {
			if (mHideThread != null && mHideThread.isAlive()) {
				mHideThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any running countdown first, so at most one hide timer is live. After 9000 ms it
	 * posts CONTROL_BAR_HIDE unless the bars are already hidden.
	 */
	protected void startHideThread() {
		stopHideThread();
		mHideThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(9000);
					if (!isHide) {
						mPlayerHandler.sendEmptyMessage(CONTROL_BAR_HIDE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mHideThread.start();
	}

	/**
	 * When hidden, the bars are shown and the countdown started; when shown, they are hidden at
	 * once through the handler.
	 */
	protected  void toggleControlPanel(){
		
		if(isHide){
			showControlBar();
			mPlayerHandler.sendEmptyMessage(CONTROL_BAR_SHOW);
		}else{
			mPlayerHandler.sendEmptyMessage(CONTROL_BAR_HIDE);
		}
	}
	
	/**
	 * Handler() with no argument binds to the Looper of the calling thread, so this must run on
	 * the main thread, as it does from onCreateView.
	 */
	private void initHandler() {
		DebugLog.i(TAG, "initHandler()");
		mPlayerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Reached once a URL is stored in mPlayVideo. It shows the loading tip and title
				// for the zero-based segment index plus one; for example, index 1 of a 3-part
				// video shows as 2/3.
				case PLAYER_INITIALIZED:
					mPlayerState = PLAYER_INITIALIZED;
					setloadingTipsLayoutVisible(true, "\u6b63\u5728\u52a0\u8f7d\u7b2c" + (mCurrentVideoSegIndex + 1)+ "\u4e2a\u89c6\u9891\u7247\u6bb5");
					setNetworkState();
					DebugLog.i(TAG, "PLAYER_INITIALIZED");
					if (playTitle != null) {
						if (mVideo.videoSegTotalNum > 1) {
							playTitle.setText("(" + (mCurrentVideoSegIndex + 1)+ "/" + mVideo.videoSegTotalNum + ") "+ mVideo.title);
						} else {
							playTitle.setText(mVideo.title);
						}
					}
					initializePlayer();
					break;
				// The progress timer may already have set PLAYER_PROGRESS_UPDATE before this
				// arrives, so that state is accepted here as well as INITIALIZED.
				case PLAYER_PREPARED:
					DebugLog.i(TAG, "PLAYER_PREPARED " + mPlayerState);
					if (mMediaPlayer != null && (mPlayerState == PLAYER_INITIALIZED || mPlayerState == PLAYER_PROGRESS_UPDATE)) {
						setControlViewsData();

						// Checked and resumed: start directly. Unchecked and resumed: checking the
						// box makes the listener call start. Paused fragment: the player is left
						// prepared and not started.
						if (playPause.isChecked() && !isActivityPause) {
							setloadingTipsLayoutVisible(false, null);
							start();
						} else if (!playPause.isChecked() && !isActivityPause) {
							playPause.setChecked(true);
						} else {
							DebugLog.e(TAG, "PLAYER_PREPARED isActivityPause !");
						}
						startHideThread();
						// Fits the surface to the real video size before the subclass hook runs.
						setSurfaceSizeByVideoRealSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
						doPrepared(mMediaPlayer);
					}
					// Set even when the guard failed, so a second PREPARED in a row does nothing.
					mPlayerState = PLAYER_PREPARED;
					break;
				// Posted once a second by the timer. The position is read only from a healthy
				// player; otherwise the seek bar keeps its last value.
				case PLAYER_PROGRESS_UPDATE:
					if (mMediaPlayer != null && !isMPinErrState) {
						mCurrentTime = getCurrentPosition();
						mSeekBar.setProgress(mCurrentTime);
						mPlaytimeTv.setText(CommonUtil.toTime(mCurrentTime));
					}
					
					// The first tick after PREPARED hides the large progress overlay that
					// CLEAR_PLAYER_DATA showed.
					if(mPlayerState == PLAYER_PREPARED ) {
						mProgressRl.setVisibility(View.GONE);
					}

					mPlayerState = PLAYER_PROGRESS_UPDATE;
					
					// Called on every tick, with mMediaPlayer possibly null.
					doProgressUpdate(mMediaPlayer);
					break;
				case PLAYER_BUFFERING_UPDATE:
					DebugLog.i(TAG, "PLAYER_BUFFERING_UPDATE");
					// onBufferingUpdate sends its percent in arg1, and mBufferTime gets it as
					// milliseconds for the secondary progress. For example, 40 % of a 200000 ms
					// clip gives 80000.
					mBufferTime = msg.arg1 * mTotalTime / 100;
					mSeekBar.setSecondaryProgress(mBufferTime);
					break;
				// arg1 holds the info code ("what") that onInfo posted.
				case PLAYER_INFO:
					DebugLog.i(TAG, "PLAYER_INFO");
					int extraData = msg.arg1;
					switch (extraData) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						setloadingTipsLayoutVisible(true, "\u6b63\u5728\u52a0\u8f7d\u7b2c" + (mCurrentVideoSegIndex + 1) + "\u4e2a\u89c6\u9891\u7247\u6bb5");
						Toast.makeText(mContext, "\u89c6\u9891\u7f13\u51b2\uff0c\u6682\u505c\u64ad\u653e...", Toast.LENGTH_SHORT).show();
						// If buffering starts with no connection, playback is paused and the
						// subclass is given the last position, so it can resume from there later.
						if(!ListenNetStateService.isContected) {
							playPause.setChecked(false);
							doNoNetworkPause(mMediaPlayer, mCurrentTime);
						}
						mCurrentState = STATE_BUFFERING;
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						setloadingTipsLayoutVisible(false, null);
						mCurrentState = STATE_BUFFERING_END;
						break;
					
					default:
						break;
					}
					doInfo(mMediaPlayer);
					break;
				// Completion work runs only if playback had been ticking, so a completion right
				// after an error or a second completion does nothing.
				case PLAYER_COMPLETION:

					if (mPlayerState == PLAYER_PROGRESS_UPDATE) {
						DebugLog.i(TAG, "PLAYER_COMPLETION");
						doCompletion(mMediaPlayer);
						playPause.setChecked(false);
					}
					mPlayerState = PLAYER_COMPLETION;
					break;
				// doError's result chooses the path: false shows a toast and the error tip for the
				// user to retry, true means the subclass took care of it and the tip is hidden.
				case PLAYER_ERROR:
					DebugLog.i(TAG, "PLAYER_ERROR");
					mPlayerState = PLAYER_ERROR;
					isMPinErrState = true; 
					
					//暂停
					playPause.setChecked(false);
					
					
					boolean isHandl = doError(mMediaPlayer, msg.arg1, msg.arg2);
					Log.e(TAG, "isHandl :\u3000" + isHandl);
					if (!isHandl) {
						toastErrorMsg(msg.arg1, msg.arg2);
						setTipsLayoutVisible(true, "\u64ad\u653e\u89c6\u9891\u51fa\u9519, \u70b9\u51fb\u5237\u65b0\u64ad\u653e!");
						setloadingTipsLayoutVisible(false, null);
					} else {
						setTipsLayoutVisible(false, null);
						Log.i(TAG, "--PLAYER_ERROR--\u81ea\u52a8\u52a0\u8f7d\u4e00\u6b21----");
					}
					// hideControlBar does nothing while isMPinErrState is set, so these bars stay
					// up until a new load clears the flag.
					showControlBar();
					break;
				case CONTROL_BAR_SHOW:
					startHideThread();
					break;
				case CONTROL_BAR_HIDE:
					hideControlBar();
					break;
				// Posted by clearPlayerControllerData, and by
				// clearPlayerControllerSatesForCompleted with arg1 = 2, which keeps the large
				// progress overlay hidden. Setting mDuration to -1 makes getDuration ask the
				// player again for the next video.
				case CLEAR_PLAYER_DATA:
					if(msg.arg1 != 2) { 
						mProgressRl.setVisibility(View.VISIBLE);//显示大进度条
					}
					mCurrentTime = 0;
					mTotalTime = 0;
					mDuration = -1;
					mSeekBar.setProgress(0);
					mSeekBar.setSecondaryProgress(0);
					mPlaytimeTv.setText("00:00");
					mDurationTv.setText("00:00");
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * A player counts as usable after prepare has been called and before any error; PREPARED,
	 * PLAYING, PAUSED, COMPLETED, STOPPING and the buffering states all pass.
	 */
	protected boolean isInPlaybackState() {
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	/**
	 * Seeks only while actually playing; in any other state the call does nothing.
	 */
	protected void initMediaPlayerPosition(int currentTime) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !isMPinErrState) {
			mMediaPlayer.seekTo(currentTime);
			mSeekBar.setProgress(currentTime);
		}
	}

	/**
	 * In the error state getCurrentPosition would return 0, so the last value saved from the
	 * progress ticks is used instead, which gives save-record code a real position.
	 */
	protected int getCurrentTime() {

		int currentTime;
		if (mMediaPlayer != null && !isMPinErrState) {
			currentTime = getCurrentPosition();
		} else if (mMediaPlayer != null && isMPinErrState) {
			DebugLog.d(TAG, "getCurrentTime() mCurrentTime: " + mCurrentTime);
			currentTime = mCurrentTime;
		} else {
			currentTime = 0;
		}
		return currentTime;
	}

	/**
	 * mSurfaceHolder must already be set by initSurfaceView. Every callback is routed to this
	 * fragment, and both state fields go back to IDLE until a data source is prepared.
	 */
	private void createMediaPlayer() {

		mMediaPlayer = MyMediaPlayer.getInstance();
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnProgressUpdateListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		Log.e(TAG, "--mSurfaceHolder.getSurface().isValid()--" + (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()));
		mMediaPlayer.setDisplay(mSurfaceHolder);// 设置显示视频的SurfaceHolder
		
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		
	}

	/**
	 * The network toasts only warn and never stop the load. Any exception from reset,
	 * setDataSource or prepareAsync marks the error state, so the next press on play reloads.
	 */
	private void loadMediaPlayerData(String playUrl) {

		FileInputStream fis = null;
		try {
			if (mMediaPlayer != null) {
				DebugLog.i(TAG, "load url = " + playUrl);
				if (isNetworkVideoURL(playUrl)) {
					if (ListenNetStateService.isContected && ListenNetStateService.is3GConnected) {
						Toast.makeText(mContext, "\u5f53\u524d\u4f7f\u75282G/3G\u7f51\u7edc\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf\uff01", Toast.LENGTH_SHORT).show();
					} else if (!ListenNetStateService.isContected) {
						Toast.makeText(mContext, "\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
					}
				}
				Log.d(TAG, "before mMediaPlayer.setDataSource(url) : " + playUrl);
				// reset returns a reused or finished player to idle, which is needed before
				// setDataSource can be called again.
				mMediaPlayer.reset();
				// Network URLs are handed over as strings; anything else is treated as a file path
				// and opened as a descriptor.
				if (isNetworkVideoURL(playUrl)) {
					mMediaPlayer.setDataSource(playUrl);
				} else {
					File videoFile = new File(playUrl);
					if (videoFile.isFile()) {
						CommonUtil.execCommand(playUrl);
					}
					fis = new FileInputStream(videoFile);
					mMediaPlayer.setDataSource(fis.getFD());
				}
				// Preparation finishes asynchronously in onPrepared, which posts PLAYER_PREPARED.
				mMediaPlayer.prepareAsync();
				isMPinErrState = false;
				Log.d(TAG, "after mMediaPlayer.setDataSource(url) : " + playUrl);
				DebugLog.d(TAG, "loadMediaPlayerData() : set isMPinErrState false!");
				
				mCurrentState = STATE_PREPARING;
				mTargetState = STATE_PREPARING;
			}
		} catch (Exception e) {
			// Any failure in the try block ends up here, including a missing local file.
			Toast.makeText(mContext, "\u89c6\u9891\u65e0\u6548,\u91cd\u65b0\u52a0\u8f7d\uff01",Toast.LENGTH_SHORT).show();
			isMPinErrState = true;
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			DebugLog.e(TAG, "loadMediaPlayerData() : set isMPinErrState true!");
			e.printStackTrace();
		}finally{
			try {
				if(fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected boolean isNetworkVideoURL(String playUrl) {
		boolean isNetworkVideoURL = false;
		if(playUrl != null && !"".equals(playUrl) && (playUrl.startsWith("http://") || playUrl.startsWith("rtp://") || playUrl.startsWith("rtsp://") || playUrl.startsWith("https://")) ){
			isNetworkVideoURL = true;
		} else {
			isNetworkVideoURL = false;
		}
		return isNetworkVideoURL;
	}
	
	
	//-1.非法地址
	// 1.网络视频
	// 2.本地视频
	protected int getVideoURLType(String playUrl) {
		int videoURLType;
		if(playUrl != null && !"".equals(playUrl) && (playUrl.startsWith("http://") || playUrl.startsWith("rtp://") || playUrl.startsWith("rtsp://") || playUrl.startsWith("https://")) ){
			videoURLType = 1;
		} else if(playUrl != null && !"".equals(playUrl)){
			videoURLType = 2;
		} else {
			videoURLType = -1;
		}
		return videoURLType;
	}

	/**
	 * stop is called only on a healthy player that is in a playback state; release and the null
	 * assignment always follow. The executor is shut down too, and asyncRun builds a new one on
	 * its next call.
	 */
	private void destroyMediaPlayer() {
		DebugLog.d(TAG, "----destroyMediaPlayer---");
		if (mTimer != null) {
			mTimer.cancel();
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
			if (!isMPinErrState && isInPlaybackState()) {
				playPause.setChecked(false);
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if(executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
		
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/**
	 * Finds every view and wires its listeners. It runs before initVideoSegData, so the first
	 * title and loading tip use the starting index and mVideo as passed in the arguments.
	 */
	private void initBaseWidget() {
		display = getActivity().getWindowManager().getDefaultDisplay();

		mSimplePlayerFragmentRl = (RelativeLayout) mView.findViewById(R.id.simple_player_fragment_rl);
		mProgressBufferingRl = (RelativeLayout) mView.findViewById(R.id.progress_buffering);
		
		errTipRelativeLayout = (RelativeLayout) mView .findViewById(R.id.player_error_rl);
		mProgressRl = (RelativeLayout) mView.findViewById(R.id.progress_rl);
		mCenterPlayBtn = (ImageButton) mView.findViewById(R.id.center_play_btn);
		playTitle = (TextView) mView.findViewById(R.id.play_title);
		controlViewTop =  mView.findViewById(R.id.play_controller_top);
		controlView = mView.findViewById(R.id.play_controller_bottom);
		surfaceView = (SurfaceView) mView.findViewById(R.id.playView);
		playPause = (CheckBox) mView.findViewById(R.id.play_pause);
		forward = mView.findViewById(R.id.play_right);
		backward = mView.findViewById(R.id.play_left);
		mSeekBar = (SeekBar) mView.findViewById(R.id.play_seekbar);
		mPlaytimeTv = (TextView) mView.findViewById(R.id.playtime_tv);
		mDurationTv = (TextView) mView.findViewById(R.id.duration_tv);
		mNetworkState = (TextView) mView.findViewById(R.id.play_network_state);
		favorView = mView.findViewById(R.id.favor);
		backBtn = mView.findViewById(R.id.back);
		retryView = mView.findViewById(R.id.retry);
		shareView = mView.findViewById(R.id.share);

		// Focus is given to the bottom controller so that key events reach it first;
		// FOCUS_AFTER_DESCENDANTS lets its child buttons take focus before the container.
		controlView.setFocusable(true);
		controlView.setFocusableInTouchMode(true);
		((ViewGroup) controlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		controlView.requestFocus();
		setNetworkState();
		
		setloadingTipsLayoutVisible(true, "\u6b63\u5728\u52a0\u8f7d\u7b2c" + (mCurrentVideoSegIndex + 1) + "\u4e2a\u89c6\u9891\u7247\u6bb5");
		if(mVideo != null) {
			if (mVideo.videoSegTotalNum > 1) {
				playTitle.setText("(" + (mCurrentVideoSegIndex + 1) + "/" + mVideo.videoSegTotalNum + ") "+ mVideo.title);
			} else {
				playTitle.setText(mVideo.title);
			}
		}

		// Touches on the video and on the root layout both reach onTouch in this class.
		surfaceView.setOnTouchListener(this);
		mSimplePlayerFragmentRl.setOnTouchListener(this);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "COMMON_BACKWARD");
				getActivity().finish();
			}
		});
		// All play and pause paths end here. Every change first hides the error tip.
		playPause.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				DebugLog.e(TAG, "mCurrentState : " + mCurrentState);
				setTipsLayoutVisible(false, null);
				// Checked means play: a healthy player that is not yet playing is started, while a
				// player in the error state is loaded again from scratch.
				if (playPause.isChecked()) {
					MobclickAgent.onEvent(mContext, "PLAY_CLICK_START");
					if (mMediaPlayer != null && !isMPinErrState) {
						if (!isPlaying()) {
							start();
							setloadingTipsLayoutVisible(false, null);
							mCenterPlayBtn.setVisibility(View.GONE);
						}
					} else if (mMediaPlayer != null && isMPinErrState) {
						setloadingTipsLayoutVisible(true, "\u6b63\u5728\u52a0\u8f7d\u7b2c" + (mCurrentVideoSegIndex + 1) + "\u4e2a\u89c6\u9891\u7247\u6bb5");
						loadPlayVideoForMediaPlayer();
					}
				} else {
					// Unchecked means pause: the hide countdown stops so the bars stay visible,
					// and the position is stored in mPauseTime. In the error state the error tip
					// returns with its previous text.
					MobclickAgent.onEvent(mContext, "PLAY_CLICK_PAUSE");
					stopHideThread();
					if (mMediaPlayer != null && !isMPinErrState) {
						if (isPlaying()) {
							pause();
							mPauseTime = getCurrentPosition();
						}
					} else if (mMediaPlayer != null && isMPinErrState) {
						setTipsLayoutVisible(true, null);
					}
				}
			}
		});
		// Both skip buttons jump by 2 % of the duration, and only on a healthy player.
		forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null && !isMPinErrState) {
					MobclickAgent.onEvent(mContext, "PLAY_CLICK_FORWARD");
					forwardOrBack(true);
				}

			}
		});
		backward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null && !isMPinErrState) {
					MobclickAgent.onEvent(mContext, "PLAY_CLICK_BACKWARD");
					forwardOrBack(false);
				}
			}
		});
		mCenterPlayBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// A video already saved as a favourite gets a disabled button with no listener; otherwise
		// one click saves it and then disables the button, which blocks a second save.
		if(VideoProvider.checkFavorVideo(mVideo)) {
			favorView.setEnabled(false);
		}else {
			favorView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "\u89c6\u9891\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
					MobclickAgent.onEvent(mContext, "PLAY_CLICK_FAVOR");
					VideoProvider.saveFavorVideo(mVideo);
					favorView.setEnabled(false);
				}
			});
		}
		// Playback is paused before sharing hands off to another screen.
		shareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playPause.setChecked(false);
				VideoHandler.shareVideo(mVideo, getActivity());
			}
		});

		initVideoSegBtn();
	}

	/**
	 * Also called again from surfaceChanged. PUSH_BUFFERS is the type the platform needed for
	 * video output on old releases, and keep-screen-on lasts while the surface is shown.
	 */
	public void initSurfaceView() {
		mSurfaceHolder =  surfaceView.getHolder();
		// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 播放时保持屏幕常亮
		mSurfaceHolder.setKeepScreenOn(true);
	}
	
	/**
	 * The selector opens the segment dialog; setVideoSegBtnVisible hides it for single-part
	 * videos.
	 */
	public void initVideoSegBtn() {
		videoSegSelBtn = mView.findViewById(R.id.video_seg_sel);
		videoSegSelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				segSelect();
			}
		});
	}
	
	/**
	 * initVideoSegData leaves the list null unless the video has more than one segment, so a null
	 * list hides the selector.
	 */
	public void setVideoSegBtnVisible() {
		if(getVideoTotalSegs() == null) {
			videoSegSelBtn.setVisibility(View.GONE);
		} else {
			videoSegSelBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a bottom-right dialog listing the segments. The bars are shown and the auto-hide
	 * countdown is stopped while it is open; dismissing it restarts the countdown.
	 */
	public void segSelect() {
		int relaViewWidth = videoSegSelBtn.getMeasuredWidth();
		SegSpinnerAdapter segSpinnerAdapter = new SegSpinnerAdapter(mContext);
		segSpinnerAdapter.setVideoSeg(getVideoTotalSegs());

		final Dialog dialog = new Dialog(mContext);
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.ov_video_seg, null, false);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// Sized from the button and display: a 120 px wide button gives a 300 px dialog, and a
		// 1080 px display gives a height of 864 px.
		lp.width = relaViewWidth * 5 / 2;
		lp.height = display.getHeight() * 8 / 10;
		lp.alpha = 0.8f;
		int[] location = new int[2];
		videoSegSelBtn.getLocationOnScreen(location);
		// With gravity BOTTOM|RIGHT, x and y count inward from the right and bottom edges. For
		// example, a 1920 px wide display with the button at x = 1700 gives 220.
		lp.x = display.getWidth() - location[0];
		lp.y = display.getHeight() - location[1];

		ListView videoSegLv = (ListView) contentView.findViewById(R.id.videoSegLv);
		// Looks up the same view as videoSegSelBtn, so the arrow drawn on its left points one way
		// while the list is open and flips back on dismiss.
		final TextView videoSegTv = (TextView) mView.findViewById(R.id.video_seg_sel);
		// 文本框的左边 添加三角箭头
		videoSegTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pop_bot, 0, 0, 0);
		videoSegLv.setAdapter(segSpinnerAdapter);
		// Picking a segment clears the player records, resets error tracking and the controls,
		// then loads the chosen index.
		videoSegLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				MobclickAgent.onEvent(mContext, "PLAY_CLICK_SEG_PLAY");
				doClearPlayerRecord(true, true);
				setTipsLayoutVisible(false, null);
				
				mCurrentVideoSeg = (VideoSeg) parent.getItemAtPosition(position);
				DebugLog.i(TAG, "videoUnique :" + mCurrentVideoSeg.videoUnique);
				DebugLog.i(TAG, "videoProvider :" + mCurrentVideoSeg.videoProvider);
				DebugLog.i(TAG, "videoSegIndex : " + mCurrentVideoSeg.videoSegIndex);
				playPause.setChecked(false);
				
				// loadPlayVideoForMediaPlayer swaps this index for any stored segment record, so
				// the pick holds only if doClearPlayerRecord has removed that record first.
				mCurrentVideoSegIndex = position;
				clearErrorHappenParams();
				clearPlayerControllerData();
				loadPlayVideoForMediaPlayer();
				dialog.hide();
				dialog.dismiss();
				
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 文本框的左边 添加三角箭头
				videoSegTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pop_top, 0, 0, 0);
				startHideThread();
			}
		});
		stopHideThread();
		showControlBar(false);
		dialog.show();

	}

	public void hideTopAndButtomControlBar() {
		controlViewTop.setVisibility(View.GONE);
		controlView.setVisibility(View.GONE);
		isControllerShowing = false;
	}

	public void showTopAndButtomControlBar() {
		controlView.setVisibility(View.VISIBLE);
		controlViewTop.setVisibility(View.VISIBLE);
		isControllerShowing = true;
	}

	/**
	 * Reuses the cached pool when there is one; after destroyMediaPlayer has shut it down and set
	 * it to null, a new pool is made on demand.
	 */
	public void asyncRun(Runnable command) {
		if (executorService != null) {
			executorService.execute(command);
		} else {
			executorService = Executors.newCachedThreadPool();
			executorService.execute(command);
		}
	}

	/**
	 * Only changes made by the user cause a seek. While paused, the dragged value is not used: the
	 * player goes to mCurrentTime and the label shows mPauseTime. The analytics event runs on
	 * every progress change, including timer updates.
	 */
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			MobclickAgent.onEvent(mContext, "PLAY_DRAG_PLAYBACK");
			if (fromUser ) {
				if (mMediaPlayer != null && !isMPinErrState) {
					if(isPlaying()) {
						mCurrentTime = progress;
						seekTo(mCurrentTime);
						mPlaytimeTv.setText(CommonUtil.toTime(mCurrentTime));
					} else {
						seekTo(mCurrentTime);
						mPlaytimeTv.setText(CommonUtil.toTime(mPauseTime));
					}
				}

			}
		}
	};
	
	/**
	 * Runs on the Timer thread and must not touch views, so it only posts a message for
	 * mPlayerHandler.
	 */
	private class UpdateProgressBarTimerTask extends TimerTask {
		@Override
		public void run() {
			if(mPlayerHandler != null)
				mPlayerHandler.sendEmptyMessage(PLAYER_PROGRESS_UPDATE);
		}
	}

	// Fragment相关
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SimplePlayerFragmentListener: full-screen and
		// control-visibility changes are reported to it, and a failed cast is thrown again with
		// the activity named.
		try {
			mSimplePlayerFragmentListener = (SimplePlayerFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * The holder exists once initSurfaceView has run; the surface itself is valid only between
	 * surfaceCreated and surfaceDestroyed.
	 */
	public boolean isSurfaceValid() {
		return mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid();
	}

	/**
	 * The listener gets the value from before the toggle, so it learns the mode being left. The
	 * bar is hidden and isHide set, then the button icon and flag flip.
	 */
	public void doFullScreenClick() {
		mSimplePlayerFragmentListener.fullScreenClick(isFullScreen);
		isHide = true;
		mControlBarRl.setVisibility(View.GONE);
		if (isFullScreen) {
			mFullScreenBtn.setImageResource(R.drawable.random_fullscrean);
			isFullScreen = false;
		} else {
			mFullScreenBtn.setImageResource(R.drawable.random_no_fullscrean);
			isFullScreen = true;
		}
	}

	protected class SurfaceHolderCallback implements SurfaceHolder.Callback {
		/**
		 * Guards against a second setup: initializePlayer calls surfaceCreated by hand right after
		 * addCallback, and the system may call it again for the same surface.
		 */
		boolean isSurfaceCreated = false;
		/**
		 * Re-attaches the player to the holder whenever the surface changes; the catch keeps a
		 * display failure from crashing the callback.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			DebugLog.i(TAG, "--surfaceChanged()--" + holder.getSurface().isValid());
		    // 将定义的holder设置为mediaplayer显示视图
			try {
				if(mMediaPlayer != null) { 
					initSurfaceView();
					mMediaPlayer.setDisplay(holder);
				}
				
	        } catch (Exception exception) {
	           exception.printStackTrace();
	        }
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			DebugLog.i(TAG, "--surfaceCreated()--isPause: " + isActivityPause);
			DebugLog.i(TAG, "--surfaceChanged()--isValid: " + (holder.getSurface() != null && holder.getSurface().isValid()));
			
			// If a player already exists, is healthy and the activity is running, the surface is
			// only reattached and playback resumed through the checkbox. Every other case builds a
			// new player and loads the current URL.
			if(!isSurfaceCreated) {
				if (mMediaPlayer != null && !isActivityPause && !isMPinErrState && Build.VERSION.SDK_INT > 10) {
					playPause.setChecked(true);
				} else {
					// 创建新的mediaplayer
					createMediaPlayer();
					loadMediaPlayerData(mPlayVideo.getVideoUrl());
				}
				isSurfaceCreated = true;
			}

		}

		/**
		 * Paused fragment with a healthy player: only pause, keeping the player so that
		 * surfaceCreated can resume it later. Every other case releases the player.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			DebugLog.i(TAG, "--surfaceDestroyed()--" + isActivityPause);
			isSurfaceCreated = false;
			if (mMediaPlayer != null && isActivityPause && !isMPinErrState) {
				playPause.setChecked(false);
			} else {
				destroyMediaPlayer();
			}
		}

	}
	
	/**
	 * Adds the redraw callback that newer releases call on SurfaceHolder.Callback2; it only logs.
	 */
	protected class SurfaceHolderCallback2 extends SurfaceHolderCallback implements SurfaceHolder.Callback2 {

		@Override
		public void surfaceRedrawNeeded(SurfaceHolder holder) {
			DebugLog.i(TAG, "--surfaceRedrawNeeded()--");
		}

	}
	
	/**
	 * Both directions use the same canSeekTo test and move by 2 % of the duration.
	 */
	public void forwardOrBack(boolean isForward) {
		if (isForward && canSeekForward()) {
			playForward(2);
		} else if(canSeekBackward()) {
			playBackward(2);
		}
	}

	/**
	 * Percent must be within 1 to 99. With a duration of 200000 ms and 2 %, a step is 4000 ms.
	 */
	public void playForward(int percent) {
		if (percent > 99 || percent < 1) {
			return;
		}
		try {
			int pos = getCurrentPosition();
			int dura = getDuration();
			if (dura > 0) {
				// Near the end the jump is capped: at 196000 of 200000, 98 + 2 is not below 100,
				// so it seeks to the end.
				if (pos * 100 / dura + percent < 100)
					seekTo(pos + dura / 100 * percent);
				else
					seekTo(dura);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same 1 to 99 range as playForward. A step that would go below zero is capped at 0: from 3000
	 * with a 4000 ms step it seeks to 0.
	 */
	public void playBackward(int percent) {
		if (percent > 99 || percent < 1) {
			return;
		}

		try {
			int pos = getCurrentPosition();
			int dura = getDuration();
			if (dura > 0) {
				if (pos - dura / 100 * percent > 0)
					seekTo(pos - dura / 100 * percent);
				else
					seekTo(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置 SurfaceView 的宽高
	 * 
	 * @param videoWidth
	 * @param videoHeight
	 */
	private void setSurfaceSizeByVideoRealSize(int videoWidth, int videoHeight) {

		// Fits the video inside the container while keeping its aspect ratio, then centres it.
		int windowWidth = mSimplePlayerFragmentRl.getWidth();
		int windowHeight = mSimplePlayerFragmentRl.getHeight();
		
		float videoScraleRate = (videoWidth * 1.0f) / (videoHeight);
		float windowScraleRate = (windowWidth * 1.0f) / (windowHeight);

		// A narrower video than the container keeps the full height. For example, a 640x480 video
		// (1.33) in 1080x608 (1.78) gets width 1.33 x 608 = 810. Otherwise the full width is kept
		// and the height scaled.
		if (videoScraleRate < windowScraleRate) {

			windowWidth = (int) (videoScraleRate * windowHeight);

		} else {
			windowHeight = (int) ((videoHeight * 1.0f) / (videoWidth * 1.0f) * windowWidth);
		}
		
		// The LayoutParams object is edited in place, so the new size shows up on the next layout
		// pass.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layoutParams.width = windowWidth;
		layoutParams.height = windowHeight;

	}

	/**
	 * 视频按比例拉伸显示
	 * 
	 * @param width
	 * @param height
	 */
	public void resetSurfaceSize(int width, int height) {
		// Same fitting as setSurfaceSizeByVideoRealSize, but inside a size given by the caller.
		// For example, a 1920x1080 video in 1080x1080 keeps width 1080 and gets height 1080/1920 x
		// 1080 = 607.
		if (mMediaPlayer != null) {
			
			int videoWidth = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			float videoScraleRate = (videoWidth * 1.0f) / (videoHeight);
			float windowScraleRate = (width * 1.0f) / (height);
			if (videoScraleRate < windowScraleRate) {

				width = (int) (videoScraleRate * height);
				
			} else {

				height = (int) ((videoHeight * 1.0f) / (videoWidth * 1.0f) * width);

			}
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lp.width = width;
			lp.height = height;

			
		}
	}
	
	/**
	 * Drops the URL, resets the player to idle and posts the view reset. Because the reset goes
	 * through the handler, it runs after the current message finishes.
	 */
	protected void clearPlayerControllerData() {
		mPlayVideo.setVideoUrl(null);
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mCurrentState = STATE_IDLE;
				mTargetState = STATE_IDLE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mPlayerHandler.sendEmptyMessage(CLEAR_PLAYER_DATA);
	}
	
	/**
	 * Used after completion: the player is not reset, and arg1 = 2 keeps the large progress
	 * overlay hidden while the times are cleared.
	 */
	protected void clearPlayerControllerSatesForCompleted() {
		mPlayVideo.setVideoUrl(null);
		Message msg = mPlayerHandler.obtainMessage(); 
		msg.what = CLEAR_PLAYER_DATA;
		msg.arg1 = 2;
		mPlayerHandler.sendMessage(msg);
	}

	/**
	 * A null URL means the lookup failed, and only the subclass hook runs.
	 */
	protected void initializePlayer() {
		if (mPlayVideo.getVideoUrl() == null) {
			doGetPlayVideoFailed();
		} else {
			doGetPlayVideoSuccess();
			// On the first load the callback is registered and surfaceCreated is run by hand, so
			// the player is created at once even when the surface already exists.
			if (mSurfaceHolderCallback == null) {
				DebugLog.i(TAG, "----mSurfaceHolderCallback == null---");
				// Callback2 exists from API 10 on; older releases get the plain callback.
				if(Build.VERSION.SDK_INT >= 10) {
					mSurfaceHolderCallback = new SurfaceHolderCallback2();
				} else {
					mSurfaceHolderCallback = new SurfaceHolderCallback();
				}
				
				mSurfaceHolder.addCallback(mSurfaceHolderCallback);
				mSurfaceHolderCallback.surfaceCreated(mSurfaceHolder);
			} else {
				DebugLog.i(TAG, "----mSurfaceHolderCallback != null---");
				// Later loads reuse the existing player through loadMediaPlayerData.
				loadMediaPlayerData(mPlayVideo.getVideoUrl());
			}
		}
	}

	/**
	 * Called once prepared. The seek bar maximum is the duration in milliseconds, so progress
	 * values map directly to seek positions.
	 */
	protected void setControlViewsData() {
		// initProgressCount
		mCurrentTime = getCurrentPosition();
		mTotalTime = getDuration();
		mSeekBar.setMax(mTotalTime);
		mPlaytimeTv.setText(CommonUtil.toTime(mCurrentTime));
		mDurationTv.setText(CommonUtil.toTime(mTotalTime));
	}

	public PlayVideo getCurrentPlayVideo() {
		return mPlayVideo;
	}

	/**
	 * onPause has always run before this, so surfaceDestroyed may only pause a healthy player;
	 * destroyMediaPlayer is then called anyway, which releases it for good.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mEventChangeReceiver);
		if (mSurfaceHolderCallback != null) {
			mSurfaceHolderCallback.surfaceDestroyed(mSurfaceHolder);
			destroyMediaPlayer();
		} else {
			destroyMediaPlayer();
		}
		
		//---------reset the playSegData----------
		mVideoTotalSegs = null;
		// Segment state is cleared so that a new instance starts from the first segment.
		mVideoSegList  = null;
		mCurrentVideoSegIndex = 0;
		mCurrentVideoSeg = null;
		
	}

	/**
	 * Product event handler from Media Player Control
	 */
	@Override
	public final void onCompletion(AbsMediaPlayer mediaPlayer) {
		// An error that came first keeps STATE_ERROR, so completion does not hide it from
		// isInPlaybackState.
		DebugLog.i(TAG, "--onCompletion--");
		if (mCurrentState != STATE_ERROR) { 
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
		}
		
		mPlayerHandler.sendEmptyMessage(this.PLAYER_COMPLETION);
	}

	@Override
	public final boolean onError(AbsMediaPlayer mediaPlayer, int what, int extra) {
		DebugLog.i(TAG, "---onError--");
		Log.e(TAG, "OnError - Error code: " + what + ", Extra code: " + extra);
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		// Both switches only log. The posted message carries "what" in arg1 and "extra" in arg2
		// for the PLAYER_ERROR handler.
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.d("Streaming Media", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:// 服务挂掉 MEDIA_ERROR_SERVER_DIED 100
			Log.d("Streaming Media", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:// 一般是视频源有问题或者数据格错误 // extra = -1004
			Log.d("Streaming Media", "MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:// extra = -1007
			Log.d("Streaming Media", "MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:// extra = -110
			Log.d("Streaming Media", "MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:// MEDIA_ERROR_UNKNOWN 1
			Log.d("Streaming Media", "MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Log.d("Streaming Media", "MEDIA_ERROR_UNSUPPORTED");
			break;
		}

		switch (extra) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			Log.d("Streaming Media", "MEDIA_INFO_BAD_INTERLEAVING");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			Log.d("Streaming Media", "MEDIA_INFO_BUFFERING_END");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			Log.d("Streaming Media", "MEDIA_INFO_METADATA_UPDATE");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.d("Streaming Media", "MEDIA_INFO_NOT_SEEKABLE");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			Log.d("Streaming Media", "MEDIA_INFO_VIDEO_RENDERING_START");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.d("Streaming Media", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.d("Streaming Media", "MEDIA_INFO_UNKNOWN");
			break;
		}
		mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(PLAYER_ERROR,what, extra));
		
		return false;
	}
	
	
	/**
	 * Picks the toast by the extra code: -1004, -1003 and -1002 share the network I/O message, and
	 * every other value uses the general one. Both show the code pair, for example (1,-1004).
	 */
	public void toastErrorMsg(int what, int extra){
		switch(extra) {
		case -1004:
		case -1003:
		case -1002:
			Toast.makeText(mContext, "\u7f51\u7edcIO\u9519\u8bef,\u9519\u8bef\u7801(" + what + "," + extra + ")", Toast.LENGTH_SHORT).show();
			Log.d("Streaming Media", "MEDIA_ERROR_IO");
			break;
		default:
			Toast.makeText(mContext, "\u64ad\u653e\u51fa\u9519,\u9519\u8bef\u7801(" + what + "," + extra +")", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	

	/**
	 * Only forwards the info code, as arg1, to the handler thread and returns false.
	 */
	@Override
	public final boolean onInfo(AbsMediaPlayer mediaPlayer, int what, int extra) {
		DebugLog.i(TAG, "onInfo - onInfo code: " + what + ", Extra code: " + extra);
		mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(PLAYER_INFO, what, extra));
		return false;
	}

	/**
	 * Sets the playing target before the handler decides whether to start.
	 */
	@Override
	public final void onPrepared(AbsMediaPlayer mediaPlayer) {
		DebugLog.i(TAG, "--onPrepared---");
		mCurrentState = STATE_PREPARED;
		mTargetState = STATE_PLAYING;
		mPlayerHandler.sendEmptyMessage(PLAYER_PREPARED);
	}

	/**
	 * Only logs; the seek bar is driven by the one-second timer instead.
	 */
	@Override
	public final void onProgressUpdate(AbsMediaPlayer mediaPlayer,int currentPosition, int duration) {
		DebugLog.i(TAG, "onProgressUpdate");
	}

	@Override
	public final void onVideoSizeChangedListener(AbsMediaPlayer mediaPlayer,
			int width, int height) {
		DebugLog.i(TAG, "onVideoSizeChangedListener" + width+ height);
		Log.e(TAG, "onVideoSizeChangedListener: " + width + " X " + height);
	}

	@Override
	public final void onBufferingUpdate(AbsMediaPlayer mediaPlayer, int percent) {
		try {
			DebugLog.i(TAG, "onBufferingUpdate: " + percent + "%");
			
			// The percent goes in arg1; the handler turns it into a buffered time in milliseconds.
			mPlayerHandler.obtainMessage(PLAYER_BUFFERING_UPDATE, percent, 0).sendToTarget();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//-----------分集相关----------
	/** 当前片段索引 */
	public int mCurrentVideoSegIndex = 0;

	/**
	 * Null for single-part videos; other code takes null to mean "no segments".
	 */
	private List<VideoSeg> mVideoTotalSegs;
	private VideoSegList mVideoSegList;
	public VideoSeg mCurrentVideoSeg;

	/**
	 * Built when the fragment object is created, and shut down and recreated through
	 * destroyMediaPlayer and asyncRun.
	 */
	private ExecutorService executorService = Executors
			.newCachedThreadPool();

	public List<VideoSeg> getVideoTotalSegs() {
		return mVideoTotalSegs;
	}

	public int getCurrentVideoSegIndex() {
		return mCurrentVideoSegIndex;
	}

	public VideoSeg getCurrentVideoSeg() {
		return mCurrentVideoSeg;
	}
	
	/**
	 * mCurrentVideoSegIndex must be below the list size, or get throws. An empty or null list
	 * leaves mCurrentVideoSeg unchanged.
	 */
	public void setCurrentVideoSeg() {
		if (mVideoTotalSegs != null && mVideoTotalSegs.size() > 0) {
			mCurrentVideoSeg = mVideoTotalSegs.get(mCurrentVideoSegIndex);
		}
	}

	/**
	 * video must be non-null. Segments are parsed only when vidsInfo is present and there is more
	 * than one part; otherwise the list is null.
	 */
	public void initVideoSegData(Video video) { 
		if ( video.vidsInfo != null &&  video.videoSegTotalNum > 1) {
			mVideoSegList = VideoSegList.parseVidsInfo(video);
			mVideoTotalSegs = mVideoSegList.videoTotalSegs;
		}else {
			mVideoTotalSegs = null;
		}
	}

	/**
	 * 是否有下一个播放分集
	 * 
	 * @return boolean
	 */
	public boolean hasNextVideo() {
		// The index is zero-based, so at index 2 of 3 segments 3 < 3 is false and there is no next
		// segment.
		boolean hasNext = false;
		if (mVideoSegList != null
				&& (mCurrentVideoSegIndex + 1) < mVideoSegList
						.getVideoSegTotalNum()) {
			hasNext = true;
			DebugLog.i(TAG, "---hasNextVideo()--" + "mCurrntVideoSeg : "
					+ mCurrentVideoSegIndex);
		}
		return hasNext;
	}

	/**
	 * Does not check bounds; call hasNextVideo first, or setCurrentVideoSeg will read past the
	 * list.
	 */
	public void setNextVideoCurrentVideoSegIndex() {
		mCurrentVideoSegIndex++;
	}

	// -------------------------手机网络相关------------------
	/**
	 * 检查网络
	 */
	public boolean checkNetwork() {
		return NetworkCheck.showNetworkTips(mContext);
	}

	/**
	 * A stored segment record takes over the index first; then a finished download for that
	 * segment is played locally. Otherwise, if the network is up, the URL is looked up, and a
	 * found URL posts PLAYER_INITIALIZED.
	 */
	public void loadPlayVideoForMediaPlayer() {
		DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer--- ");
		if (mVideo == null) {
			setTipsLayoutVisible(true, "\u89c6\u9891\u65e0\u6548\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0\u64ad\u653e!");
			return;
		}
		// -1 means no record, and the current index is kept.
		int segRecord = getPlayCurrentSegRecord();
		DebugLog.d(TAG, "loadPlayVideoForMediaPlayer segRecord : " + segRecord);
		if (segRecord != -1) {
			mCurrentVideoSegIndex = segRecord;
			setCurrentVideoSeg();
		}
		setloadingTipsLayoutVisible(true, "\u6b63\u5728\u52a0\u8f7d\u7b2c"+ (mCurrentVideoSegIndex + 1) + "\u4e2a\u89c6\u9891\u7247\u6bb5");
		// A fresh PlayVideo each time, so a reference kept from getCurrentPlayVideo still points
		// to the previous load.
		mPlayVideo = new PlayVideo();
		if (mVideoTotalSegs != null) {
			// 获取当前集
			mCurrentVideoSeg = getCurrentVideoSeg();
			mPlayVideo.setVid(mCurrentVideoSeg.getVid());
			mPlayVideo.setvUnique(mCurrentVideoSeg.getVideoUnique());
			mPlayVideo.setvProvider(mCurrentVideoSeg.getVideoProvider());
			if (mVideo.videoSegTotalNum > 1) {
				playTitle.setText("(" + (mCurrentVideoSegIndex + 1) + "/"+ mVideo.videoSegTotalNum + ") " + mVideo.title);
			} else {
				playTitle.setText(mVideo.title);
			}
	
		} else {
			DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer--- " + mVideo);
			mPlayVideo.setVid(mVideo.vid);
			mPlayVideo.setvUnique(mVideo.videoUnique);
			mPlayVideo.setvProvider(mVideo.videoProvider);
		}
		mPlayVideo.setName(mVideo.title);
		
		// The file name depends on the segment index, so each segment of a video checks its own
		// download.
		String fileName = DownloadService.getMd5FileName(mVideo,mCurrentVideoSegIndex);
		if (DownloadProvider.checkDlFileDone(fileName)) {
			File file = new File(DownloadService.getFilePath(fileName));
			if (file.exists()) {
				Toast.makeText(mContext, "\u6b63\u5728\u64ad\u653e\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210\u7684\u672c\u5730\u89c6\u9891", Toast.LENGTH_SHORT).show();
				mPlayVideo.setVideoUrl(file.getAbsolutePath());
				mPlayerHandler.sendEmptyMessage(PLAYER_INITIALIZED);
				return;
			}
		}
		
		// ------------------播放前检查网络-----------------
		if(!NetworkCheck.checkNetwork(mContext)) { 
			// With no network, the box is unchecked so that a later check starts a fresh load.
			Toast.makeText(mContext, "\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
			setTipsLayoutVisible(true, "\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u70b9\u51fb\u5237\u65b0\u64ad\u653e!");
			playPause.setChecked(false);
		} else { 
			// A videoServer value of 1, or the provider named by Provider.LETV, uses the lookup by
			// unique id. Every other video goes through checkNetworkVideoFromWebServer.
			if(mVideo.videoServer != 1 && !mVideo.videoProvider.equals(Provider.LETV.name())) {
				checkNetworkVideoFromWebServer(null);
			} else {
				checkNetworkVideoFromLetvServer(null);
			}
		}

	}

	/**
	 * 检查网络播放地址
	 * 
	 * @param callback
	 */
	public void checkNetworkVideoFromLetvServer(final Runnable callback) {
		// Created on the calling thread, the main thread here, so the result arrives there.
		// Message 1 carries the URL in obj and starts initialization; every other code shows the
		// failure tip.
		Handler retHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					DebugLog.i(TAG, "---checkNetworkVideoFromLetvServer---[\u89c6\u9891\u5730\u5740\u83b7\u53d6\u6210\u529f\uff0c\u51c6\u5907\u64ad\u653e\uff01]");
					Log.d(TAG, "---checkNetworkVideoFromLetvServer sucess---");
					String playUrl = msg.obj.toString();
					mPlayVideo.setVideoUrl(playUrl);
					mPlayerHandler.sendEmptyMessage(PLAYER_INITIALIZED);
					break;
				default:
					Toast.makeText(mContext, "\u83b7\u53d6\u64ad\u653e\u5730\u5740\u5931\u8d25\uff01", Toast.LENGTH_SHORT)
							.show();
					setTipsLayoutVisible(true, "\u83b7\u53d6\u64ad\u653e\u5730\u5740\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0!");
					break;
				}
			}

		};
		
		// A selected segment's unique id takes priority over the video's own.
		String videoUnique;
		if(mCurrentVideoSeg != null) {
			videoUnique = mCurrentVideoSeg.getVideoUnique();
		} else {
			videoUnique = mVideo.videoUnique;
		}
		
		DebugLog.e(TAG, "--checkNetworkVideoFromLetvServer--" + "videoUnique : " + videoUnique);
		LetvAPI.getVideoPlayUrlByVU(videoUnique, retHandler);
	}
	
	/**
	 * 检查网络播放地址
	 * 
	 * @param callback
	 */
	public void checkNetworkVideoFromWebServer(final Runnable callback) {

		// Result codes: 1 found (runs the callback when one is given), 0 empty URL, 2 no vidsInfo,
		// 101 a load problem; each failure shows a toast and most also show the tip.
		final Handler loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					DebugLog.i(TAG, "---checkNetworkVideoFromWebServer---[\u89c6\u9891\u5730\u5740\u83b7\u53d6\u6210\u529f\uff0c\u51c6\u5907\u64ad\u653e\uff01]");
					if (callback != null) {
						callback.run();
					}
				} else if (msg.what == 0) {
					Toast.makeText(mContext, "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0\u64ad\u653e!",
							Toast.LENGTH_SHORT).show();
					DebugLog.i(TAG, "---checkNetworkVideoFromWebServer---[\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0\u64ad\u653e!]");
					setTipsLayoutVisible(true, "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0\u64ad\u653e!");
				} else if(msg.what == 2) {
					Toast.makeText(mContext, "vid\u4e3a\u7a7a\uff0c\u52a0\u8f7d\u6570\u636e\u9047\u5230\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
				} else if(msg.what == 101) {
					Toast.makeText(mContext, "\u52a0\u8f7d\u6570\u636e\u9047\u5230\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
					setTipsLayoutVisible(true, "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5237\u65b0\u64ad\u653e!");
				}
			}
		};
		// Runs on the HTTP executor thread. On success it stores the URL first and then posts
		// PLAYER_INITIALIZED, so the main thread reads the new URL.
		final Runnable getUrlRunner = new Runnable() {

			@Override
			public void run() {
				loadHandler.sendEmptyMessage(100);
				// -----------回调方法执行------------
				DebugLog.d(
						TAG,
						"mVideo.videoProvider: " + mVideo.videoProvider + "_"
								+ mVideo.vid);
				String palyUrl;
				if (mCurrentVideoSeg != null) {
					DebugLog.d(
							TAG,
							"mCurrentVideoSeg key: "
									+ mCurrentVideoSeg.getVideoProvider()
									+ "_"
									+ mCurrentVideoSeg.getVid()
									+ "_"
									+ mCurrentVideoSeg.getVideoSegIndex());
					Log.d(TAG, "---checkNetworkVideoFromWebServer---");
					palyUrl = VideosGet.getVideoUrls(
							mCurrentVideoSeg.getVideoProvider(),
							mCurrentVideoSeg.getVid(),
							mCurrentVideoSeg.getVideoSegIndex());
				} else {
					Log.d(TAG, "---checkNetworkVideoFromWebServer---");
					palyUrl = VideosGet
							.getVideoUrls(mVideo.videoProvider, mVideo.vid, 0);
				}
				// A single video is looked up as segment 0, a segmented one by its own segment
				// index.
				if (StringUtils.isEmpty(palyUrl)) {
					loadHandler.sendEmptyMessage(0);
				} else {
					DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer---:  "
							+ mCurrentVideoSegIndex);
					Log.i(TAG, "---loadPlayVideoForMediaPlayer---sucess palyUrl:  " +palyUrl);
					mPlayVideo.setVideoUrl(palyUrl);
					loadHandler.sendEmptyMessage(1);
					mPlayerHandler.sendEmptyMessage(PLAYER_INITIALIZED);
				}

			}
		};

		// When checkNetwork() returns false, nothing is queued and no message is sent from here.
		if(mVideo.vidsInfo != null) {
			// 网络连接的话，执行回调方法
			if (checkNetwork()) {
				ExecuteUtils.getHttpExecutor().execute(new Runnable() {
					@Override
					public void run() {
						getUrlRunner.run();
					}
				});
			}
		} else {
			loadHandler.sendEmptyMessage(2);
		}
		
	}
	
	
	/**
	 * True when playback is within 5 s of the buffered point, or past it: at 30000 ms played and
	 * 33000 ms buffered, 30000 + 5000 > 33000 gives true.
	 */
	private boolean isCurrentPositionMTBufferTime() {
		boolean tag;
		if (mCurrentTime + 5 * 1000 > mBufferTime) {
			tag = true;
		} else {
			tag = false;
		}
		return tag;
	}

	/**
	 * Showing the error tip always hides the loading tip. A null text keeps the last message, and
	 * clicks on either view go to onClick for a retry.
	 */
	protected void setTipsLayoutVisible(boolean isVisible, String tips) {
		if (errTipRelativeLayout != null) {
			if (isVisible) {
				setloadingTipsLayoutVisible(false, null);
				errTipRelativeLayout.setVisibility(View.VISIBLE);
				errTipRelativeLayout.setOnClickListener(this);
				if (tips != null) {
					TextView tipView = (TextView) errTipRelativeLayout
							.findViewById(R.id.player_error_tip);
					tipView.setOnClickListener(this);
					tipView.setText(tips);
				}
			} else {
				errTipRelativeLayout.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * The text is set only for multi-part videos; single videos show the overlay with its layout
	 * text.
	 */
	protected void setloadingTipsLayoutVisible(boolean isVisible,
			String tips) {
		if (mProgressBufferingRl != null && isVisible) {
			mProgressBufferingRl.setVisibility(View.VISIBLE);
			if (mVideo != null && mVideo.videoSegTotalNum > 1) {
				TextView tipView = (TextView) mProgressBufferingRl
						.findViewById(R.id.loading_tips);
				tipView.setText(tips);
			}
		} else if (mProgressBufferingRl != null && !isVisible) {
			mProgressBufferingRl.setVisibility(View.GONE);
		}
	}

	/** 记录视频播放的分段 */
	protected void savePlayCurrentSegRecord() {
		// The record is stored under getResumeVideoSegRecordPointKey, with the current segment
		// index and position.
		VideoRecord vRecord = new VideoRecord();
		vRecord.setKeyid(getResumeVideoSegRecordPointKey());
		vRecord.setLastPlaySeg(getCurrentVideoSegIndex());
		vRecord.setLastPlayPosition(getCurrentTime());
		DebugLog.e(TAG, "---savePlayCurrentSegRecord()--" + getCurrentTime());
		VideoProvider.savePlayVideoRecord(vRecord);
	}

	
	/**
	 * Only a finished video skips saving, so the next open does not resume at its end.
	 */
	protected boolean canSavePlayCurrentSegRecord() {
		boolean canSave;
		if(mCurrentState == STATE_PLAYBACK_COMPLETED){
			DebugLog.i(TAG, "--STATE_PLAYBACK_COMPLETED--dont save !");
			canSave = false;
		} else{
			DebugLog.i(TAG, "---Save PlayCurrentSegRecord!");
			canSave = true;
		}
		
		return canSave;
	}
	
	/**
	 * 查询视频播放的分段
	 * 
	 * @return
	 */
	protected int getPlayCurrentSegRecord() {
		// Returns -1 when no record exists for the key, which callers read as "keep the current
		// segment".
		int currentSeg = -1;

		VideoRecord vr = VideoProvider
				.queryPlayVideoRecord(getResumeVideoSegRecordPointKey());
		if (vr != null) {
			currentSeg = vr.getLastPlaySeg();
		}
		return currentSeg;
	}
	
	/** 清除视频播放分段记录 */
	protected void clearPlayCurrentSegRecord() {
		DebugLog.d(TAG, "--clearPlayCurrentSegRecord()--");
		VideoProvider
				.deletePlayVideoRecord(getResumeVideoSegRecordPointKey());
	}

	/**
	 * The key is the provider and vid joined by "_", so provider "X" with vid "42" gives "X_42".
	 * Without a video a fixed fallback key is used.
	 */
	protected String getResumeVideoSegRecordPointKey() {
		String key;
		if (mVideo != null) {
			key = mVideo.videoProvider + "_" + mVideo.vid;
		} else {
			key = "resume_point:null";
		}
		return key;
	}
	
	/**
	 * Called after the start decision and surface sizing for a newly prepared player.
	 */
	abstract protected  void doPrepared(AbsMediaPlayer mediaPlayer);
	
	/**
	 * Return true when the subclass handles the error itself; false makes the caller show the
	 * toast and error tip.
	 */
	abstract protected boolean doError(AbsMediaPlayer mediaPlayer, int framework_err, int impl_err);
	
	/**
	 * Called before the box is unchecked, only when completion follows progress updates.
	 */
	abstract protected  void doCompletion(AbsMediaPlayer mediaPlayer);
	
	/**
	 * Called for every info code, after buffering start and end have been handled.
	 */
	abstract protected  void doInfo(AbsMediaPlayer mediaPlayer);
	
	/**
	 * Called on every timer tick, even when mMediaPlayer is null.
	 */
	abstract protected void doProgressUpdate(AbsMediaPlayer mediaPlayer);
	
	abstract protected void doSavePlayerRecord(boolean isSavePlayPosition,boolean isSavePlaySegIndex);
	
	abstract protected  void doClearPlayerRecord(boolean isClearPlayPosChache,boolean isClearPlaySegChache);
	
	/**
	 * Called when buffering starts with no connection, with the last ticked position.
	 */
	abstract protected  void doNoNetworkPause(AbsMediaPlayer mediaPlayer, int currentTime);
	
	/**
	 * Called when PLAYER_INITIALIZED finds no URL.
	 */
	abstract protected void doGetPlayVideoFailed();
	
	/**
	 * Called before the surface and player are set up for a found URL.
	 */
	abstract protected void doGetPlayVideoSuccess();
	
	//-------------------异常相关----------
	abstract protected void postErrorReport(int category, int what, int extra);
	
	
	/**
	 * 拖动
	 * @param pos
	 */
	public void mpSeekTo(int pos) {
		// Same gate as seekTo, but the seek bar is not moved.
		DebugLog.d(TAG, "mCurrentState : " + mCurrentState);
		if (canSeekTo()) {
			mMediaPlayer.seekTo(pos);
		} else {
			DebugLog.d(TAG, "\u89c6\u9891\u4e0d\u80fdseekTo()");
		}
	}
	/**
	 * mTargetState records the wish to play even when canPlay refuses, for example while offline
	 * at the buffer point.
	 */
	@Override
	public void start() {
		DebugLog.d(TAG, "start mCurrentState : " + mCurrentState);
		if (canPlay()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		} 
		mTargetState = STATE_PLAYING;
	}
	/**
	 * Pausing needs a playing player; otherwise only the target changes.
	 */
	@Override
	public void pause() {
		DebugLog.d(TAG, "pause mCurrentState : " + mCurrentState);
		if (canPause()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		} 
		mTargetState = STATE_PAUSED;
	}
	
	/**
	 * Stops only a usable player; otherwise only the target state changes.
	 */
	@Override
	public void stop() {
		DebugLog.d(TAG, "stop mCurrentState : " + mCurrentState);
		if(isInPlaybackState()){
			mMediaPlayer.stop();
			mCurrentState = STATE_STOPPING;
		} 
		mTargetState = STATE_STOPPING;
	}
	
	/**
	 * Cached duration in milliseconds; -1 means not known yet.
	 */
	protected int mDuration = -1;

	/**
	 * A positive value is cached after the first read from a usable player; outside playback the
	 * cached or -1 value is returned. CLEAR_PLAYER_DATA sets it back to -1.
	 */
	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		return mDuration;
	}

	/**
	 * Returns 0 outside a playback state, including errors.
	 */
	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Moves the seek bar together with the player so that the two agree until the next tick.
	 */
	@Override
	public void seekTo(int pos) {
		DebugLog.d(TAG, "mCurrentState : " + mCurrentState);
		if (canSeekTo()) {
			mMediaPlayer.seekTo(pos);
			mSeekBar.setProgress(pos);
		} else {
			DebugLog.d(TAG, "\u89c6\u9891\u4e0d\u80fdseekTo()");
		}
	}

	/**
	 * False whenever the state is idle, preparing or error, without asking the player.
	 */
	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * Always 0; buffer progress reaches the seek bar through mBufferTime instead.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return isPlaying();
	}

	/**
	 * Local files can always play in a usable state. A network stream also plays when connected.
	 */
	@Override
	public boolean canPlay() {
		boolean flag = false;
		if (isInPlaybackState()) {
			if (isNetworkVideoURL(mPlayVideo.getVideoUrl())) {
				if (ListenNetStateService.isContected) {
					flag = true;
					DebugLog.d(TAG,"\u7f51\u7edc\u826f\u597d\uff0ccanPlay");
				} else if (!ListenNetStateService.isContected && !isCurrentPositionMTBufferTime() && mCurrentState != STATE_BUFFERING ) {
					// Offline, it can still play while more than 5 s of buffer is ahead and no
					// buffering is under way: at 30000 with 40000 buffered this gives true.
					flag = true;
					DebugLog.d(TAG,"\u7f51\u7edc\u89c6\u9891\u6ca1\u6709\u7f51\u7edc\uff0c\u4f46\u6ca1\u6709\u5230\u8fbebuffer\u70b9\uff0c\u80fdplay");
				} else {
					flag = false;
					DebugLog.d(TAG,"\u7f51\u7edc\u89c6\u9891\u6ca1\u6709\u7f51\u7edc\uff0c\u5230\u8fbebuffer\u70b9 \uff0c\u4e0d\u80fdplay");
				}
			} else {
				flag = true;
			}
			
		}  else {
			flag = false;
			DebugLog.d(TAG, "\u89c6\u9891\u6ca1\u6709\u51c6\u5907\u597d\uff0c\u4e0d\u80fdplay");
		}
		return flag;
	}

	/**
	 * Offline network streams refuse every seek, even one within the buffered part.
	 */
	@Override
	public boolean canSeekTo() {
		boolean flag = false;
		if (isInPlaybackState()) {
			if (isNetworkVideoURL(mPlayVideo.getVideoUrl())) {
				if (ListenNetStateService.isContected) {
					flag = true;
				} else {
					flag = false;
					DebugLog.d(TAG,"\u7f51\u7edc\u89c6\u9891\u6ca1\u6709\u7f51\u7edc\uff0c\u4e0d\u80fdseek");
				}
			} else {
				flag = true;
			}
		} 	else {
			flag = false;
			DebugLog.d(TAG, "\u89c6\u9891\u6ca1\u6709\u51c6\u5907\u597d\uff0c\u4e0d\u80fdseek");
		}
		return flag;

	}

	@Override
	public boolean canSeekBackward() {
		return canSeekTo();
	}

	@Override
	public boolean canSeekForward() {
		return canSeekTo();
	}
	
	/**
	 * mCurrentState is the player's actual state and mTargetState the state asked for; the values
	 * are private to this class.
	 */
	protected int mCurrentState = STATE_IDLE;
	protected int mTargetState = STATE_IDLE;
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_STOPPING = 9;
	private static final int STATE_BUFFERING = 10;
	private static final int STATE_BUFFERING_END = 11;

	
	/**
	 * A non-empty local path shows the local label first; otherwise the label and colour come from
	 * the shared connection flags: offline, WiFi, or mobile data.
	 */
	protected void setNetworkState() {
		String url = mPlayVideo.getVideoUrl();
		if(!StringUtils.isEmpty(url) && !isNetworkVideoURL(url)) { 
			mNetworkState.setTextColor(Color.WHITE);
			mNetworkState.setText("\u672c\u5730\u7f13\u5b58");
		} else if (!ListenNetStateService.isContected) {
			mNetworkState.setTextColor(Color.YELLOW);
			mNetworkState.setText("\u7f51\u7edc\u5f02\u5e38");
		} else if (ListenNetStateService.isWifiConnected) {
			mNetworkState.setTextColor(Color.WHITE);
			mNetworkState.setText("WiFi\u7f51\u7edc");
		}  else {
			mNetworkState.setTextColor(Color.YELLOW);
			mNetworkState.setText("2G/3G\u6d41\u91cf");
		}
	}
	
	//-----------------播放遇到错误相关处理------------
	protected int mErrHappenCounts = 0;
	
	/**
	 * -1 means no error point has been recorded.
	 */
	protected int mErrHappenPoint = -1;

	public int getErrHappenPoint() {
		return mErrHappenPoint;
	}

	public void setErrHappenPoint(int mErrHappenPoint) {
		this.mErrHappenPoint = mErrHappenPoint;
	}

	protected void clearErrorHappenPoint() {
		Log.i(TAG, "--clearErrorHappenPoint()--");
		mErrHappenPoint = -1;
	}

	// 记录遇到错误次数
	public int getErrHappenCounts() {
		return mErrHappenCounts;
	}

	/**
	 * Counts errors until clearErrorHappenCounts or clearErrorHappenParams resets it.
	 */
	protected void doCountErrorHappenCounts() {
		mErrHappenCounts++;
	}

	protected void clearErrorHappenCounts() {
		Log.i(TAG, "--clearErrorHappenCounts()--");
		mErrHappenCounts = 0;
	}
	
	/**
	 * Called when a new segment is picked, so a fresh segment starts with no error history.
	 */
	protected void clearErrorHappenParams() {
		// 清除错误点
		clearErrorHappenPoint();
		// 清除错误计数
		clearErrorHappenCounts();
	}
	
	/**
	 * Lives as long as the fragment, so its dialog and last-notice time carry over from one
	 * broadcast to the next.
	 */
	private BroadcastReceiver mEventChangeReceiver = new BroadcastReceiver() {
		private AlertDialog alertDialog;
		private long lastNotifyTime;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION")) {  //网络监听，相应播放状态调整
				setNetworkState();
				// Gets the answer from the mobile-data prompt: 1 means go on playing, 2 means stay
				// paused.
				final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// A stream still waiting on a buffer cannot simply be started, so it is
						// loaded again.
						case 1:
							// 初始化，继续3G播放
							if (mCurrentState == STATE_BUFFERING) {
								loadMediaPlayerData(mPlayVideo.getVideoUrl());
							} else if (playPause != null && playPause.isChecked()) {
								start();
							} else if(playPause != null && !playPause.isChecked()) {
								playPause.setChecked(true);
							}
							break;
						// Unchecking makes the listener pause; when the box is already unchecked,
						// pause is called directly.
						case 2:
							if (playPause != null && playPause.isChecked()) {
								playPause.setChecked(false);
							} else if (playPause != null && !playPause.isChecked()) {
								pause();
							}
							break;
						}
						
					}
					
				};
				
				// Once connected, any offline dialog is closed.
				if(ListenNetStateService.is3GConnected || ListenNetStateService.isContected) {
					
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					DebugLog.i(TAG, "-------\u7f51\u7edc\u5df2\u7ecf\u8fde\u63a5------mCurrentState: " + mCurrentState);
					// Buffering on a network stream with play wanted: on mobile data it pauses and
					// asks first; otherwise it reloads.
					if (mCurrentState == STATE_BUFFERING && isNetworkVideoURL(mPlayVideo.getVideoUrl()) &&  playPause.isChecked()) {
						if(ListenNetStateService.is3GConnected) {
							playPause.setChecked(false);
							NetworkCheck.show3GNetworkCallback(mContext, handler);
						} else {
							loadMediaPlayerData(mPlayVideo.getVideoUrl());
						}
					} else if (isInPlaybackState() && playPause.isChecked() && isNetworkVideoURL(mPlayVideo.getVideoUrl())) {
						// A usable stream with play wanted resumes, but on mobile data it asks
						// first.
						if(ListenNetStateService.is3GConnected) {
							playPause.setChecked(false);
							NetworkCheck.show3GNetworkCallback(mContext, handler);
						} else {
							start();
						}
					} else if (isInPlaybackState() && !playPause.isChecked() && isNetworkVideoURL(mPlayVideo.getVideoUrl()) && !ListenNetStateService.isWifiConnected &&  ListenNetStateService.is3GConnected)  {
						// Paused on mobile data without WiFi: the prompt still asks whether to
						// continue.
						NetworkCheck.show3GNetworkCallback(mContext, handler);
					}
					
				}
				
				// 阻断网络
				if (!ListenNetStateService.isContected && isNetworkVideoURL(mPlayVideo.getVideoUrl()) ) {
					// 10秒内不重复提示
					if (System.currentTimeMillis() - lastNotifyTime > 10000) {
						// Offline with a network stream, the notice shows at most once per 10 s:
						// after one at 0 ms, a broadcast at 6000 ms is skipped and one at 10001 ms
						// shows it again. lastNotifyTime starts at 0, so the first notice always
						// shows.
						if (alertDialog == null) {
							alertDialog = NetworkCheck.checkShowAlertDialog(mContext);
						} else {
							alertDialog.show();
						}
						lastNotifyTime = System.currentTimeMillis();
					}
					
				}

			} else if (action .equals(Intent.ACTION_SCREEN_ON)) {
				// Screen on resumes only when the keyguard is not up and the fragment is resumed;
				// otherwise USER_PRESENT resumes after unlock.
				DebugLog.e(TAG, "------Intent.ACTION_SCREEN_ON-----");
				if (!mKeyguardManager.inKeyguardRestrictedInputMode() && !isActivityPause) {  //表示屏幕没锁定,并且没有 activity pause, 正常操作播放
					operateMediaPlayerForScreenOn();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				DebugLog.e(TAG, "------Intent.ACTION_SCREEN_OFF-----");
				// Screen off always pauses through the checkbox.
				operateMediaPlayerForScreenOff();
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				// Runs after the user unlocks, covering the screen-on event that came while the
				// keyguard was still up.
				DebugLog.e(TAG, "------Intent.ACTION_USER_PRESENT-----");
				
				if (!mKeyguardManager.inKeyguardRestrictedInputMode() && !isActivityPause) {  //表示屏幕没锁定,并且没有 activity pause, 正常操作播放
					operateMediaPlayerForScreenOn();
				}
			}
		}
	};

	
}
