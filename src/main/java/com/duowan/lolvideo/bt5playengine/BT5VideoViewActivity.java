/*
 * Plays a Video in landscape through a BVideoView, either whole or as numbered segments, and
 * leaves record keeping, prepared, completion and error handling to subclasses through abstract
 * hooks. loadPlayVideoForMediaPlayer builds a fresh PlayVideo for the current segment. It uses a
 * finished download when one exists; otherwise it resolves a URL through LetvAPI or VideosGet. The
 * result reaches mPlayerHandler as PLAYER_INITIALIZED, which calls initializePlayer to set the
 * path and start. The player callbacks onPrepared, onError and onCompletion update mPlayerStatus
 * and mCurrentState and post messages, so the UI work runs on the handler created in onCreate.
 * mPlayerStatus changes to idle under SYNC_Playing, and a new session waits on that monitor. A
 * receiver registered in onCreate pauses, resumes or reloads on connectivity and screen events.
 */
package com.duowan.lolvideo.bt5playengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.company.commlib.utils.DebugLog;
import com.company.commlib.utils.StringUtils;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.bean.PlayVideo;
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
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.ui.nv.fragment.VideoSeg;
import com.duowan.lolvideo.ui.nv.fragment.VideoSegList;
import com.duowan.lolvideo.videoserver.domain.Provider;
import com.duowan.lolvideo.videoserver.sitegrab.VideosGet;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * Implements the BVideoView listener interfaces, IMediaPlayerControl for the on-screen controller,
 * and View.OnClickListener for the centre play button and the error overlay.
 */
public abstract class BT5VideoViewActivity extends Activity
    implements BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, 
    BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, IMediaPlayerControl, View.OnClickListener
{
   
    private  final String TAG = BT5VideoViewActivity.class.getSimpleName();
    
    protected Context mContext;
    protected Display display;
    
    /** 存放视频片段的集合*/
    private List<VideoSeg> mVideoTotalSegs;
    /**
     * Parsed from mVideo in initVideoSegData, and only when the video has more than one segment.
     * hasNextVideo counts against it, so a single-segment video never reports a next segment.
     */
    private VideoSegList mVideoSegList;
    
    /**
     * Read from the "playVideo" intent extra and possibly null. In that case
     * loadPlayVideoForMediaPlayer shows the error tip instead of loading.
     */
    protected Video mVideo;
    /**
     * Replaced by a new instance on every load. Asynchronous URL lookups capture the instance they
     * started with and compare it with this field, so a result from an older load is dropped.
     */
    private PlayVideo mPlayVideo;
    
    /** 当前视频片段的索引号**/
    public int mCurrentVideoSegIndex;
    /**
     * Element of mVideoTotalSegs at mCurrentVideoSegIndex. It stays null for single-segment
     * videos, so the URL lookups fall back to mVideo's own vid, videoUnique and provider.
     */
    public VideoSeg mCurrentVideoSeg;
    
    /**
     * what codes for mPlayerHandler. mPlayerState also stores the last code handled, so these
     * values double as player states.
     */
    protected  final int PLAYER_INITIALIZED = 0;
    protected  final int PLAYER_PREPARED = 1;
    protected  final int PLAYER_PROGRESS_UPDATE = 2;
    protected  final int PLAYER_BUFFERING_UPDATE = 3;
    protected  final int PLAYER_INFO = 4;
    protected  final int PLAYER_COMPLETION = 5;
    protected  final int PLAYER_ERROR = 7;
    
    /**
     * Handling this code only restarts the auto-hide countdown. The views themselves are shown by
     * showControlBar.
     */
    protected  final int CONTROL_BAR_SHOW = 8;    //显示主屏的控制栏
    protected  final int CONTROL_BAR_HIDE = 9;    //隐藏主屏的控制栏
    /**
     * Posted by clearPlayerControllerData and clearPlayerControllerSatesForCompleted, so the
     * cached times are reset on the handler thread.
     */
    protected final int CLEAR_PLAYER_DATA = 10;      //主屏和TV屏的进度栏清空
    
    //百度云点播平台的 access key 和 secret key
    private String AK = "YOUR_BAIDU_AK";
    /**
     * Passed with AK to BVideoView.setAKSK in initUI, before the video view is looked up.
     */
    private String SK = "YOUR_BAIDU_SK";
    
    private View backBtn;
    private View favorView;
    private View shareView;

    private HandlerThread mHandlerThread;
    protected Handler mPlayerHandler;
    /**
     * Each startHideThread interrupts the previous thread first. Its sleep then ends with an
     * exception and it posts nothing, so every start restarts the nine-second countdown.
     */
    protected Thread mHideThread;
    
    
    // 视频路径
    private String mVideoSource = null;
    //播放相关控件

    private MediaPlayerController mMediaPlayerController;
    
    private ImageButton mPlaybtn = null;
    private ImageButton mPrebtn = null;
    private ImageButton mForwardbtn = null;
    private LinearLayout mController = null;
    private SeekBar mProgress =  null;
    private TextView mDurationTV = null;
    private TextView mCurrPostionTV = null;
    /**
     * Set in onPause from the player position just before a prepared session is stopped.
     */
    private int mLastPos = 0;

    /**
     * Last value reported by onPlayingBufferCache, returned unchanged by getBufferPercentage.
     */
    private int mBufferPercent;

    // 播放器状态(正在初始化 、已经初始化过、 结束状态）
    protected int mPlayerState;
    /**
     * Session lifecycle used by the wait/notify handshake. It becomes PREPARING after start,
     * PREPARED in onPrepared, and IDLE again on error or completion.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    };
    /**
     * Starts at PLAYER_IDLE, so the first initializePlayer call does not wait.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Set to null in onDestroy, which is why the playback queries check it before use.
     */
    private BVideoView mBVideoView = null;
    /**
     * Monitor for handing off mPlayerStatus between initializePlayer and the onError and
     * onCompletion callbacks.
     */
    private final Object SYNC_Playing = new Object();
    // 播放状态：-1 出错，0 空闲，1 初始化中，2 已准备，5 播放完成
    private int mCurrentState;

    /**
     * Used by the receiver so that screen-on and user-present events resume playback only while
     * the keyguard is not restricting input.
     */
    protected KeyguardManager mKeyguardManager;
    
    // 电源锁
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Tag given to the wake lock created in onCreate.
     */
    private static final String POWER_LOCK = "VideoViewPlayingActivity";
    // 解码模式
    private boolean mIsHwDecode = false;
    
    protected TextView mPlayTitle;    //视频标题
    //全屏缓冲进度控制
    protected RelativeLayout mProgressBufferingRl;    
    
    /**
     * Error overlay. setTipsLayoutVisible makes it and its player_error_tip text clickable, and
     * onClick then reloads.
     */
    protected RelativeLayout errTipRelativeLayout;
    //中间播放按钮
    protected ImageButton mCenterPlayBtn;
    
    /** 控制器控制事件 **/
    private final int EVENT_PLAY = 0;
    
    /** UI事件**/
    private final int UI_EVENT_UPDATE_CURRPOSITION = 11;
    
    //当前的播放时间
    protected int mCurrentTime;
    //视屏的总时长
    private int mTotalTime;
    //最后触屏操作时间
    protected long mTouchTime;
    //是否隐藏视频设置栏
    protected boolean isHide = false;
    /**
     * Only updateControlBar writes it. It tracks the bottom bar alone, not the top title bar.
     */
    protected boolean barShow = true;
    
    /**
     * Set by onError and the PLAYER_ERROR case, cleared when PLAYER_PREPARED is handled. While it
     * is true, hideControlBar leaves the bars visible and the centre button retries the current
     * segment.
     */
    protected boolean isMPinErrState = false;
    
    /**
     * Cached duration. getDuration queries the player only while this is not positive, and
     * CLEAR_PLAYER_DATA resets it to -1 so the next session queries again.
     */
    protected int mDuration;

    //控制栏、视频顶部标题
    protected View mControlViewTop;
    /**
     * Written by hideTopAndButtomControlBar and showTopAndButtomControlBar; tracks both bars
     * together.
     */
    private boolean isControllerShowing;
    //Activity 是否处于暂停状态
    protected boolean isActivityPause = false;
    
    /**
     * 停止播放类型的分类     
     */
    protected static enum PLAYER_COMPLETIONTYPE
    {
        /**
         * Stop caused by choosing a segment or reloading, not by the end of the video.
         */
        STOP_SELECTSEG,
        /**
         * Default value of completionPlayType, meaning the video reached its end.
         */
        STOP_NORMAL,
        /**
         * Set in onPause and onDestroy just before stop, so a completion reported afterwards reads
         * as leaving the screen.
         */
        STOP_EIXT;
    }
    

    /**
     * Passed to doCompletion when PLAYER_COMPLETION is handled, so the subclass can tell a natural
     * end from a stop this class caused.
     */
    protected PLAYER_COMPLETIONTYPE completionPlayType = PLAYER_COMPLETIONTYPE.STOP_NORMAL;
    
    
    /**
     * Order matters here. mVideo is read before initUI so the title and favorite button see it,
     * and initHandler creates mPlayerHandler before any load can post to it. Segment data must
     * exist before setCurrentVideoSeg and setVideoSegBtnVisible. Playback itself starts from
     * onResume, not from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG,  "--onCreate()---");
        setContentView(R.layout.nv_t5player_layout);
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mKeyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        
        // The native library directory is set before initUI looks up and configures the
        // BVideoView.
        BVideoView.setNativeLibsDirectory(BT5PlayerEngineConstant.getNativeLibsDirectory(this));
        
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held. It is acquired in onResume and released
        // in onPause, so it is held only while the activity is in front.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
        
        mContext = this;
        // The isHW extra chooses hardware decoding. initUI passes it on to setDecodeMode.
        mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
        Uri uriPath = getIntent().getData();
        // A Uri with a scheme is kept whole, for example an http URL. One without a scheme keeps
        // only its path.
        if (uriPath != null) {
            String scheme = uriPath.getScheme();
            if (scheme != null) {
                mVideoSource = uriPath.toString();
            } else {
                mVideoSource = uriPath.getPath();
            }
        }
        mVideo = (Video) getIntent().getSerializableExtra("playVideo");

        // Besides the screen events, the custom connectivity action is listened for; the receiver
        // uses it to refresh the network label and pause, resume or reload.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION");
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentfilter.addAction(Intent.ACTION_SCREEN_ON);
        intentfilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mEventChangeReceiver, intentfilter);   
        
        initUI();
        initHandler();
        // The segment button is wired before setVideoSegBtnVisible, which reads videoSegSelBtn and
        // would fail if it were still null.
        initVideoSegBtn();
        initVideoSegData(mVideo);
        setCurrentVideoSeg();
        setVideoSegBtnVisible();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.e(TAG,  "--onConfigurationChanged()--");
    }
    
    private void initUI() {
        display = getWindowManager().getDefaultDisplay();
        mController = (LinearLayout) findViewById(R.id.controlbar);
        mControlViewTop = findViewById(R.id.play_controller_top);
        mPlayTitle = (TextView) findViewById(R.id.play_title);
        
        // The controller receives this activity as its IMediaPlayerControl, so its controls act
        // through start, pause, resume, seekTo and the queries below.
        mMediaPlayerController = new MediaPlayerController(this);
        mMediaPlayerController.setMediaPlayerControl(this);
        mMediaPlayerController.initSetup();
        
        // The controller's root view goes inside the controlbar layout, so showing or hiding
        // mController shows or hides the whole bottom bar.
        mController.addView(mMediaPlayerController.getmControlRootView());
        
        // Credentials are set before any video path is given to the view.
        BVideoView.setAKSK(AK, SK);
        
        mBVideoView = (BVideoView) findViewById(R.id.video_view);
        // set listener
        mBVideoView.setOnPreparedListener(this);
        mBVideoView.setOnCompletionListener(this);
        mBVideoView.setOnErrorListener(this);
        mBVideoView.setOnInfoListener(this);
        mBVideoView.setOnPlayingBufferCacheListener(this);
        mBVideoView.showCacheInfo(true);
        // 硬解码传 0，软解码传 1
        mBVideoView.setDecodeMode(mIsHwDecode ? 0 : 1);
        //播放器控制栏计时器初始化
        mMediaPlayerController.initTimerTask();
        //控制栏初始化为未锁定状态
        mMediaPlayerController.unLockOperate();
        
        
        if (mVideo != null) {
            mPlayTitle.setText(mVideo.title);
        }
        mProgressBufferingRl = (RelativeLayout)findViewById(R.id.progress_buffering);
        errTipRelativeLayout = (RelativeLayout) findViewById(R.id.player_error_rl);
        mCenterPlayBtn = (ImageButton)findViewById(R.id.center_play_btn);
        mCenterPlayBtn.setOnClickListener(this);
        
        favorView = findViewById(R.id.favor);
        backBtn = findViewById(R.id.back);
        shareView = findViewById(R.id.share);
        
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "COMMON_BACKWARD");
                finish();
            }
            
        });

        
        // A video already in favorites gets a disabled button and no listener. Otherwise the first
        // click saves it and disables the button, so it cannot be saved twice.
        if (VideoProvider.checkFavorVideo(mVideo)) {
            favorView.setEnabled(false);
        }else {
            favorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "视频收藏成功", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(mContext, "PLAY_CLICK_FAVOR");
                    VideoProvider.saveFavorVideo(mVideo);                     
                    favorView.setEnabled(false);
                }
                
            }); 
        }
        
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle is unchecked before pausing so that it matches the paused player.
                // Checked means playing elsewhere in this class.
                mMediaPlayerController.getmPlayPause().setChecked(false);
                pause();
                VideoHandler.shareVideo(mVideo, BT5VideoViewActivity.this);
            }
            
        });
    }
    
    private void initHandler() {

        DebugLog.i(TAG, "initHandler()");
        // Created on the thread that runs onCreate, so every message posted here from player
        // callbacks or worker threads is handled on that thread.
        mPlayerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case PLAYER_INITIALIZED:
                    // A lookup of an earlier load names its PlayVideo; a later load has replaced it.
                    if (msg.obj != null && msg.obj != mPlayVideo) {
                        // A message with a null obj, as posted by the download and LetvAPI paths,
                        // always passes this check.
                        break;
                    }
                    mPlayerState = PLAYER_INITIALIZED;
                    // The tip is 1-based. For example, index 0 shows the first segment as number
                    // 1.
                    setloadingTipsLayoutVisible(true, "正在加载第" + (mCurrentVideoSegIndex + 1) + "个视频片段");
                    setNetworkState();
                    DebugLog.i(TAG, "PLAYER_INITIALIZED");
                    if (mPlayTitle != null) {
                        // Multi-segment titles get a position prefix. For example, index 1 of 3
                        // segments gives "(2/3) " followed by the title.
                        if (mVideo.videoSegTotalNum > 1) {
                            mPlayTitle.setText("(" + (mCurrentVideoSegIndex + 1) + "/" + mVideo.videoSegTotalNum + ") " +  mVideo.title);
                        } else {
                            mPlayTitle.setText(mVideo.title);
                        }
                        
                    }
                    
                    // May block on SYNC_Playing until the previous session reports completion or
                    // error.
                    initializePlayer();
                    break;
                case PLAYER_PREPARED:
                    // onPrepared has already set mCurrentState to 2, so setControlViewsData reads
                    // the real duration from the player. doPrepared then runs before mPlayerState
                    // becomes PREPARED.
                    isMPinErrState = false;
                    setControlViewsData();
                    setloadingTipsLayoutVisible(false, null);
                    doPrepared();
                    mPlayerState = PLAYER_PREPARED;
                    // Starts the countdown that hides the bars nine seconds after playback is
                    // ready.
                    startHideThread();
                    break;
                case PLAYER_PROGRESS_UPDATE:
                    mPlayerState = PLAYER_PROGRESS_UPDATE;
                    break;
                case PLAYER_BUFFERING_UPDATE:
                    DebugLog.i(TAG, "PLAYER_BUFFERING_UPDATE");
                    break;
                case PLAYER_INFO:
                    DebugLog.i(TAG, "PLAYER_INFO");
                    int mediaInfo = msg.arg1;
                    switch (mediaInfo) {
                    default:
                        break;
                    }
                    break;
                case PLAYER_COMPLETION:
                    if (mPlayerState == PLAYER_PROGRESS_UPDATE) {
                        doCompletion(mBVideoView, completionPlayType);
                    }
                    DebugLog.e(TAG, "stopPlayType : " + completionPlayType);
                    doCompletion(mBVideoView, completionPlayType);
                    // Recorded after doCompletion, so the subclass sees the previous state while
                    // it handles completion.
                    mPlayerState = PLAYER_COMPLETION;
                    break;
                case PLAYER_ERROR:
                    DebugLog.i(TAG, "PLAYER_ERROR");
                    mPlayerState = PLAYER_ERROR;
                    isMPinErrState = true;
                    // doError reports whether the subclass dealt with the error itself. Only when
                    // it did not does the user get the toast and the tap-to-retry overlay.
                    boolean isHandled = doError(mBVideoView, msg.arg1, msg.arg2);
                    Log.e(TAG, "isHandled :　" + isHandled);
                    if (!isHandled) {
                        toastErrorMsg(msg.arg1, msg.arg2);
                        setTipsLayoutVisible(true, "播放视频出错, 点击刷新播放!");
                        setloadingTipsLayoutVisible(false, null);
                    }else {
                        
                        setTipsLayoutVisible(false, null);
                          Log.i(TAG, "--PLAYER_ERROR--自动加载一次----");
                    }
                    // Because isMPinErrState is now true, the bars stay up: hideControlBar does
                    // nothing until a later prepare clears the flag.
                    showControlBar();
                    
                    break;
                case CONTROL_BAR_SHOW:
                    startHideThread();
                    break;
                case CONTROL_BAR_HIDE:
                    hideControlBar();
                    break;
                // Resets cached times. mDuration = -1 forces getDuration to query the player again
                // after the next prepare. arg1 is not used.
                case CLEAR_PLAYER_DATA:
                   mCurrentTime = 0;
                   mTotalTime = 0;
                   mDuration = -1;
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The overlay itself only logs. A reload needs a tap on its player_error_tip text.
        case R.id.player_error_rl:
            DebugLog.i(TAG, "----player_error_rl---");
            break;
        case R.id.player_error_tip:
            DebugLog.i(TAG, "----player_error_tip---");
            MobclickAgent.onEvent(mContext, "PLAY_CLICK_ERROR_TIP");
            // The old session is stopped and its URL cleared before the overlay is hidden and the
            // current segment reloaded.
            clearPlayerControllerData();
            setTipsLayoutVisible(false, null);
            loadPlayVideoForMediaPlayer();
            break;
        case R.id.center_play_btn:
            DebugLog.i(TAG, "isMPinErrState ： "+isMPinErrState);
            MobclickAgent.onEvent(mContext, "PLAY_CLICK_CENTER_PLAY");
            clearPlayerControllerData();
            // When there is no error, playback restarts from the first segment.
            // loadPlayVideoForMediaPlayer still replaces index 0 with any saved segment record for
            // this video. In the error state the current segment is reloaded as it is.
            if (mBVideoView != null && !isMPinErrState) {
                mCurrentVideoSegIndex = 0;
                setCurrentVideoSeg();
                mCenterPlayBtn.setVisibility(View.GONE);
                loadPlayVideoForMediaPlayer();
            }else if(mBVideoView != null && isMPinErrState){
                loadPlayVideoForMediaPlayer();
            }
            
            break;
        }
    }
    
    /**
     * The three extra codes grouped here are logged as MEDIA_ERROR_IO and shown as a network
     * error. Every other code gets the generic message, and both toasts include what and extra.
     */
    public void toastErrorMsg(int what,int extra){
        switch(extra){
        case -1004:
        case -1003:
        case -1002:
            Toast.makeText(mContext, "网络IO错误,错误码("+what+","+extra+")", Toast.LENGTH_SHORT).show();
            Log.d("Streaming Media", "MEDIA_ERROR_IO");
        break;
        default:
            Toast.makeText(mContext, "播放出错,错误码("+what+","+extra+")", Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Blocks until a previous session ends: onError and onCompletion reset mPlayerStatus to
     * PLAYER_IDLE and call notify on SYNC_Playing, both under that lock, where the status is also
     * checked. If the status is already PLAYER_IDLE, there is no wait at all.
     */
    protected void initializePlayer() {
        synchronized (SYNC_Playing) {
            try {
                while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                    SYNC_Playing.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // Runs after the wait. The status becomes PREPARING only after start, outside the lock,
        // and onPrepared later moves it to PREPARED.
        if (mPlayVideo != null && mBVideoView != null) {
            DebugLog.e(TAG, "--------mPlayVideo.getVideoUrl()----" + mPlayVideo.getVideoUrl() + "");
            mBVideoView.setVideoPath(mPlayVideo.getVideoUrl());
            mBVideoView.showCacheInfo(true);
            start();//启动播放
            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
        } else {
            System.out
                    .println("VideoViewPlayingActivity.initializePlayer() mPlayVideo is null.");
        }
    }
    
    /**
     * Takes whole seconds. For example, 3725 gives hh 1, mm 2, ss 5 and shows "01:02:05", while
     * 125 has no hours and shows "02:05".
     */
    private void updateTextViewWithTimeFormat(TextView view, int second) {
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
    
    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.e(TAG, "--onPause() mPlayerStatus : " + mPlayerStatus);
        // Only a prepared session is saved and stopped. The record is saved and the position
        // captured before stop, and STOP_EIXT is set first so a completion that follows reads as
        // leaving the screen.
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            doSavePlayerRecord(true, true);  
            mLastPos = mBVideoView.getCurrentPosition();
            completionPlayType = PLAYER_COMPLETIONTYPE.STOP_EIXT;
            stop();
        }
        // Released only if held, so an extra onPause causes no error from releasing an unheld
        // lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "---onResume()-----");
        // Every resume also reloads. Returning from the background therefore restarts loading from
        // the saved segment record instead of continuing the stopped session.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        loadPlayVideoForMediaPlayer();
    }
    
    /**
     * 停止隐藏播放控制浮层的线程。
     */
    protected void stopHideThread()
    {
        try
        {
            // Interrupting a thread that is sleeping ends it without posting CONTROL_BAR_HIDE.
            if (mHideThread != null && mHideThread.isAlive())
            {
                mHideThread.interrupt();
            }
        } catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    protected void startHideThread() {     
          //启动计时线程
        stopHideThread();
        mHideThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Runs on its own thread and reaches the UI only through mPlayerHandler.
                    Thread.sleep(9000);
                    // Nothing is posted if the bars are already hidden.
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
     * 控制播放控制层显示或隐藏
     */
    protected void toggleControlPanel() {
        // When hidden, the bars are shown at once and CONTROL_BAR_SHOW restarts the countdown.
        // When shown, hiding goes through the handler and hideControlBar, which refuses in the
        // error state.
        if (isHide) {
            showControlBar();
            mPlayerHandler.sendEmptyMessage(CONTROL_BAR_SHOW);
        } else {
            mPlayerHandler.sendEmptyMessage(CONTROL_BAR_HIDE);
        }
    }
    
    protected void showControlBar()
    {
        isHide = false;
        showTopAndButtomControlBar();
    }
    
    /**
     * Pass false to show the bars with no countdown, as segSelect does while its dialog is open.
     */
    protected void showControlBar(boolean isStartHide)
    {
        isHide = false;
        showTopAndButtomControlBar();
        if(isStartHide){
            mPlayerHandler.sendEmptyMessage(CONTROL_BAR_SHOW);
        }
    }
    
    /**
     * 隐藏播放控制层
     */
    protected void hideControlBar() {
        // In the error state the bars stay visible so that the user can still reach the controls.
        if( !isMPinErrState ){
            isHide = true;
            hideTopAndButtomControlBar();
        }
    }
    
    public void hideTopAndButtomControlBar() {
        mControlViewTop.setVisibility(View.GONE);
        mController.setVisibility(View.GONE);
        isControllerShowing = false;
    }
    
    public void showTopAndButtomControlBar() {
        mController.setVisibility(View.VISIBLE);
        mControlViewTop.setVisibility(View.VISIBLE);
        isControllerShowing = true;
    }
    
    /**
     * INVISIBLE keeps the bar's layout space, unlike the GONE used by hideTopAndButtomControlBar.
     */
    public void updateControlBar(boolean show) {
        if (show) {
            mController.setVisibility(View.VISIBLE);
        } else {
            mController.setVisibility(View.INVISIBLE);
        }
        barShow = show;
    }
    
    
    
    protected void showCenterPlayBtn()
    {
        mCenterPlayBtn.setVisibility(View.VISIBLE);
    }
    /**
     * 隐藏视频正在加载提示和中间的播放按钮
     */
    protected void hideCenterLayoutAndComponant() {           
        setloadingTipsLayoutVisible(false, null);
        mCenterPlayBtn.setVisibility(View.GONE);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. STOP_EIXT is set before stop so any
        // completion reads as an exit.
        unregisterReceiver(mEventChangeReceiver);
        completionPlayType = PLAYER_COMPLETIONTYPE.STOP_EIXT;
        mMediaPlayerController.onStopTimer();
        if (mBVideoView != null) {
            stop();
        }
        // Clearing the view makes the null-checking methods such as stop and isInPlaybackState do
        // nothing, or return false, for any late call.
        mBVideoView = null;
        mVideoTotalSegs = null;
        mVideoSegList = null;
        mCurrentVideoSegIndex = 0;
        mCurrentVideoSeg = null;
    }

    /**
     * Returns true for every info code without acting on it.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
        default:
            break;
        }
        return true;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        mBufferPercent = percent;
    }
    
    /**
     * Runs the wait/notify handshake with initializePlayer. mPlayerStatus drops to PLAYER_IDLE and
     * notify is called under the lock, so a waiting caller is released. The UI work is posted to
     * mPlayerHandler as PLAYER_ERROR, with what and extra in arg1 and arg2.
     */
    @Override
    public boolean onError(int what, int extra) {
        Log.e(TAG, "onError what|extra:( " + what + "," + extra + ")");
        isMPinErrState = true;
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
            DebugLog.e(TAG, "------onError SYNC_Playing.notify()---");
        }
        // Drops any pending position-update message that onPrepared posted.
        mPlayerHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        // -1 makes isInPlaybackState false, so getCurrentPosition falls back to mCurrentTime and
        // the receiver reloads this session once the network is back.
        mCurrentState = -1;
        //发送错误提示水印
        mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(PLAYER_ERROR, what, extra));
        
        return true;
    }

    @Override
    public void onCompletion() {
        Log.v(TAG, "onCompletion");
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
            DebugLog.e(TAG, "------onCompletion SYNC_Playing.notify()---");
        }
        mPlayerHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        // A completion after an error keeps -1, so the session still counts as errored for the
        // receiver's reload.
        if (mCurrentState != -1)
        {
            mCurrentState = 5;
        }
        mPlayerHandler.sendEmptyMessage(PLAYER_COMPLETION);
    }

    @Override
    public void onPrepared() {
        DebugLog.i(TAG, "--onPrepared()---");

        // Set without taking SYNC_Playing and without notify, because initializePlayer only waits
        // for IDLE.
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mPlayerHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
        
        // Set before PLAYER_PREPARED is posted, so the handler already sees a playback state when
        // it reads the duration.
        mCurrentState = 2;
        mPlayerHandler.sendEmptyMessage(PLAYER_PREPARED);
    }

    @Override
    public void start() {
         mBVideoView.start();
    }

    @Override
    public void pause() {
        mBVideoView.pause();
    }
    
    @Override
    public void resume()
    {
       mBVideoView.resume();
    }

    @Override
    public void stop() {
        // stopPlayback is skipped when the session is already idle, for example right after
        // onCompletion or onError has set PLAYER_IDLE.
        if (mBVideoView != null && mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mBVideoView.stopPlayback();
        }
    }
    
    @Override
    public int getDuration() {
        // The duration is queried once per session. For example, after CLEAR_PLAYER_DATA sets -1,
        // the first call in playback reads the player and later calls return the cache. Outside
        // playback the last cached value is returned, possibly -1 or 0.
        if (isInPlaybackState()) {
          if(mDuration > 0){
              return mDuration;
          }
          mDuration = mBVideoView.getDuration();
          return mDuration;
        }
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
       // Outside playback, including after an error, this returns the last position recorded by
       // seekTo or setControlViewsData.
       return  isInPlaybackState() ? mBVideoView.getCurrentPosition() : mCurrentTime;
    }

    @Override
    public void seekTo(int pos) {
        // The target is remembered first, so getCurrentPosition can report it while the player is
        // not in a playback state.
        mCurrentTime = pos;
        if(canSeekTo()){
                 mBVideoView.seekTo(pos);
            }else {
                Log.d(TAG,"视频不能seekTo()");
        }
    }

    @Override
    public boolean isPlaying() {
        // False whenever the session is idle, initializing or errored, without asking the view.
        return  isInPlaybackState() && mBVideoView.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED;
    }
    
    @Override
    public int getBufferPercentage() {
        return mBufferPercent;
    }

    /**
     * Like canPlay and the seek queries below, this always returns true, so the controller never
     * disables these actions.
     */
    @Override
    public boolean canPause() {
        return true;
    }
    

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean canSeekTo() {
        return true;
    }
    
    
    /**
     * @return the mVideoTotalSegs
     */
    public List<VideoSeg> getVideoTotalSegs() {
        return mVideoTotalSegs;
    }
    
    /**
     * 获取当前视频片段索引
     * @return
     */
    public int getCurrentVideoSegIndex() {
        return mCurrentVideoSegIndex;
    }
    
    
    /**
     * 获取当前播放的视频片段
     * @return
     */
    public VideoSeg getCurrentVideoSeg() {
        return mCurrentVideoSeg;
    }
    
    /**
     * 根据视频索引号重设当前视频片段
     */
    public void setCurrentVideoSeg() {        
        // Precondition: mCurrentVideoSegIndex must be below the list size, or List.get throws.
        // With no segments, mCurrentVideoSeg is left as it was.
        if (mVideoTotalSegs != null && mVideoTotalSegs.size() > 0) {
            mCurrentVideoSeg = mVideoTotalSegs.get(mCurrentVideoSegIndex);
        }
    }
    
    public void initVideoSegData(Video video)
    {
        // Segment data is built only when vidsInfo is present and there is more than one segment.
        // Any other video has mVideoTotalSegs set to null and is played as a single file.
        if( video != null && video.vidsInfo != null && video.videoSegTotalNum > 1)
        {
            mVideoSegList = VideoSegList.parseVidsInfo(video);
            mVideoTotalSegs = mVideoSegList.videoTotalSegs;    
        }else
        {
            mVideoTotalSegs = null;
        }
    }
    /**
     * 判断是否还有下一个视频片段
     * @return
     */
    public boolean hasNextVideo(){
        // For example, with 3 segments, index 1 gives 2 < 3 and returns true, while index 2
        // returns false.
        if(mVideoSegList != null && ((mCurrentVideoSegIndex + 1) < mVideoSegList.getVideoSegTotalNum())){
            DebugLog.i(TAG,"---hasNextVideo()--mCurrntVideoSeg : "+mCurrentVideoSegIndex);  
            return true;
        }else {
            return false;
        }
    }
    
    public void setNextVideoCurrentVideoSegIndex()
    {
        // No bound check. Callers should confirm hasNextVideo first, because setCurrentVideoSeg
        // fails on an index past the list.
        mCurrentVideoSegIndex++;
    }

    /**
     * Returns the live position while playing normally. In the error state it returns the last
     * remembered mCurrentTime, and 0 when the view is gone. In seconds; saved records keep it in ms.
     */
    protected int getCurrentTime()
    {
        return  mBVideoView != null && !isMPinErrState ? getCurrentPosition():(mBVideoView != null && isMPinErrState ? mCurrentTime : 0); 
    }
    
    
    /** 视频片段选择按钮**/
    private View videoSegSelBtn;
    
    public void initVideoSegBtn(){
        
        // The same controller view is used as a TextView in segSelect for its drop-down icon.
        videoSegSelBtn = mMediaPlayerController.getmVideoSeg();

        videoSegSelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                segSelect();
            }

        });
    }
    
    public void setVideoSegBtnVisible(){
        // Hidden for single-segment videos, because initVideoSegData left mVideoTotalSegs null.
        if(getVideoTotalSegs() == null){
            videoSegSelBtn.setVisibility(View.GONE);
        }else {
            videoSegSelBtn.setVisibility(View.VISIBLE);
        }
    }
      
     public void segSelect() {
         
         // Read when clicked, so the button has already been laid out and measured.
         int btnWidth = videoSegSelBtn.getMeasuredWidth();

         SegSpinnerAdapter segSpinnerAdapter = new SegSpinnerAdapter(mContext);
         segSpinnerAdapter.setVideoSeg(getVideoTotalSegs());   
         // 新建 dialog
         final Dialog dialog = new Dialog(mContext);
         View contentView = getLayoutInflater().inflate(R.layout.ov_video_seg, null, false);
         
         dialog.setContentView(contentView);
         dialog.setCanceledOnTouchOutside(true);
         dialog.setCancelable(true);     
         dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
         // 设置位置、宽、高
         WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
         lp.gravity = Gravity.RIGHT | Gravity.BOTTOM; 
         // For example, a 200-pixel-wide button gives a 500-pixel-wide dialog, and a
         // 720-pixel-high display gives a 576-pixel-high dialog.
         lp.width = btnWidth*5/2;
         lp.height = display.getHeight() * 8/10;
         lp.alpha = 0.8f;
         
         int[] location = new int[2];
         videoSegSelBtn.getLocationOnScreen(location);
         // With RIGHT and BOTTOM gravity, x and y are offsets from the right and bottom edges. For
         // example, a 1280-pixel-wide display with the button at x 1000 gives lp.x 280.
         lp.x = display.getWidth() - location[0];
         lp.y = display.getHeight() - location[1];
         // 声明适配器，且显示监听类
         ListView videoSegLv = (ListView) contentView.findViewById(R.id.videoSegLv);
         final TextView videoSegTv = mMediaPlayerController.getmVideoSeg();
         // The icon switches while the list is open, and the dismiss listener switches it back.
         videoSegTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pop_bot, 0, 0, 0);
         videoSegLv.setAdapter(segSpinnerAdapter);
         videoSegLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 MobclickAgent.onEvent(mContext, "PLAY_CLICK_SEG_PLAY");
                 // Before loading, the player records and the error counters are cleared and the
                 // running session is stopped with STOP_SELECTSEG. The new segment therefore
                 // starts clean and is not reported as a natural end.
                 doClearPlayerRecord(true,true);
                 setTipsLayoutVisible(false, null);
                 mCurrentVideoSeg = (VideoSeg) parent.getItemAtPosition(position); 
                 DebugLog.i(TAG, "videoUnique :"+mCurrentVideoSeg.videoUnique);
                 DebugLog.i(TAG, "videoProvider :"+mCurrentVideoSeg.videoProvider);
                 DebugLog.i(TAG, "videoSegIndex : "+mCurrentVideoSeg.videoSegIndex);
                 completionPlayType = PLAYER_COMPLETIONTYPE.STOP_SELECTSEG;
                 // If a segment record for this video still exists when
                 // loadPlayVideoForMediaPlayer runs, its index replaces this position.
                 mCurrentVideoSegIndex = position;
                 clearErrorHappenParams();
                 clearPlayerControllerData();    
                 loadPlayVideoForMediaPlayer();              
                 dialog.hide();
                 dialog.dismiss();
             }
         });
         dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialog) {
                 videoSegTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pop_top, 0, 0, 0);
                 startHideThread();
             }
         });
         // The countdown is stopped and the bars are shown with no timer while the dialog is open.
         // onDismiss restarts the countdown.
         stopHideThread();
         showControlBar(false);
         dialog.show();
    }
     
     /**
      * A completed session, state 5, still counts, so position and duration are read from the view
      * after the end.
      */
     protected boolean isInPlaybackState() {
         return (mBVideoView != null &&
                 mCurrentState != -1 &&
                 mCurrentState != 0 &&
                 mCurrentState != 1);
     }
     
     
     protected void initMediaPlayerPosition(int position) {
         
         // Only seeks while the view is playing, so calls made before prepare or during a pause
         // change nothing.
         if (mBVideoView != null && mBVideoView.isPlaying()) {
             seekTo(position);
             mMediaPlayerController.getmPlaySeekbar().setProgress(position);
         }
     }
     
     /**
      * 记录当前播放时间和视频时长，进度条的Max为视频时长
      */
     protected void setControlViewsData() {
         // Must run after onPrepared has set mCurrentState to 2. Otherwise getDuration returns the
         // cached value and the seek bar maximum would be -1 or 0.
         mCurrentTime = getCurrentPosition();
         mTotalTime = getDuration();
         mMediaPlayerController.getmPlaySeekbar().setMax(mTotalTime);
     }

     
     protected void clearPlayerControllerData()
     {
         // Requires mPlayVideo to exist, which holds once loadPlayVideoForMediaPlayer has run at
         // least once. The URL is cleared before the stop.
         mPlayVideo.setVideoUrl(null);
         mMediaPlayerController.clearPlayerControllerData();
         if (mBVideoView != null) {
             try {
                 stop();
                 // State 0 makes isInPlaybackState false until the next onPrepared.
                 mCurrentState = 0;
             } catch (Exception e) {
                e.printStackTrace();
             }
         }
        // Resets the cached times on the handler thread, after any messages already queued.
        mPlayerHandler.sendEmptyMessage(CLEAR_PLAYER_DATA);
     }
     
     
    /**
     * 设置视频播放加载出错时的错误提示布局
     * 
     * @param isVisible
     * @param tips
     */
    protected void setTipsLayoutVisible(boolean isVisible, String tips) {
        if (null != errTipRelativeLayout) {
            if (isVisible) {
                // The loading overlay is hidden first so the two overlays never show together. The
                // click listeners are set again on each call.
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
     * 视频数据加载的缓冲显示
     * @param isVisible
     * @param tips
     */
    protected void setloadingTipsLayoutVisible(boolean isVisible, String tips) {  
        if (null != mProgressBufferingRl && isVisible) {
            mProgressBufferingRl.setVisibility(View.VISIBLE);
            // Tip text is set only for multi-segment videos. A single-segment video keeps the
            // layout's own text.
            if(mVideo != null && mVideo.videoSegTotalNum > 1){
                TextView tipView = (TextView) mProgressBufferingRl
                        .findViewById(R.id.loading_tips);
                tipView.setText(tips);  
            }               
        } else if(null != mProgressBufferingRl && !isVisible) {
            mProgressBufferingRl.setVisibility(View.GONE);
            }   
       }          
    
    //视频播放和暂停的状态切换
    protected void operateMediaPlayer() {
        if (mMediaPlayerController.getmPlayPause() != null) {
            // A checked toggle means playing, so checked leads to pause and unchecked to resume.
            if (mMediaPlayerController.getmPlayPause().isChecked()) {
                mMediaPlayerController.getmPlayPause().setChecked(false);
                pause();
            } else {
                mMediaPlayerController.getmPlayPause().setChecked(true);
                resume();
            }

        }
    }
    
    protected void operateMediaPlayerForScreenOn() {
        // Resumes only when the toggle shows paused, so a second screen-on event does nothing
        // more.
        if (mMediaPlayerController.getmPlayPause() != null && !mMediaPlayerController.getmPlayPause().isChecked()) {
                mMediaPlayerController.getmPlayPause().setChecked(true);
                resume();
        }
    }
    
    protected void operateMediaPlayerForScreenOff() {
        // Pauses only when the toggle shows playing, so repeated screen-off events do nothing
        // more.
        if (mMediaPlayerController.getmPlayPause() != null && mMediaPlayerController.getmPlayPause().isChecked()) {
                mMediaPlayerController.getmPlayPause().setChecked(false);
               pause();
        }
    }
    
     public void loadPlayVideoForMediaPlayer() {
         DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer--- ");
         completionPlayType = PLAYER_COMPLETIONTYPE.STOP_SELECTSEG;// 重新加载引起的停止不是播放结束
         stop();
         if (mVideo == null) {
             setTipsLayoutVisible(true, "视频无效加载失败，点击刷新播放!");
         } else {
             // A saved record returns its segment index. -1 means there is no record and the
             // current index is kept.
             int segRecord = getPlayCurrentSegRecord();
             DebugLog.d(TAG, "loadPlayVideoForMediaPlayer segRecord : "+ segRecord);
             if (segRecord != -1) {
                 mCurrentVideoSegIndex = segRecord;
                 setCurrentVideoSeg();
             }
             hideCenterLayoutAndComponant();  
             setloadingTipsLayoutVisible(true, "正在加载第"+ (mCurrentVideoSegIndex + 1) +"个视频片段");   
             // A new object on every load is what lets the earlier lookups see that they are
             // stale.
             mPlayVideo = new PlayVideo();
             // Segment fields are used when segment data exists; otherwise the whole video's
             // fields are used.
             if (mVideoTotalSegs != null) {
                 mCurrentVideoSeg = getCurrentVideoSeg();
                 mPlayVideo.setVid(mCurrentVideoSeg.getVid());
                 mPlayVideo.setvUnique(mCurrentVideoSeg.getVideoUnique());
                 mPlayVideo.setvProvider(mCurrentVideoSeg.getVideoProvider());
                 if (mVideo.videoSegTotalNum > 1) {
                  mPlayTitle.setText("("+(mCurrentVideoSegIndex + 1)+"/" +
                  mVideo.videoSegTotalNum+") " + mVideo.title);   
                 }else {
                  mPlayTitle.setText(mVideo.title);
                 }
             }else{
              DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer--- "+mVideo);     
              mPlayVideo.setVid(mVideo.vid);
              mPlayVideo.setvUnique(mVideo.videoUnique);
              mPlayVideo.setvProvider(mVideo.videoProvider);
             }
              mPlayVideo.setName(mVideo.title);
              // A finished and existing download for this segment is played from disk. It returns
              // early, so there is no network check and no URL lookup.
              String fileName = DownloadService.getMd5FileName(mVideo, mCurrentVideoSegIndex);
              // The download record alone is not enough: the file must also exist, or the code
              // falls through to the network path.
              if (DownloadProvider.checkDlFileDone(fileName)) {
                  File file = new File(DownloadService.getFilePath(fileName));
                  if (file.exists()) {
                      Toast.makeText(mContext, "正在播放已经下载完成的本地视频", Toast.LENGTH_SHORT).show();
                     DebugLog.e(TAG, "------file.getAbsolutePath()---" + file.getAbsolutePath());
                      mPlayVideo.setVideoUrl(file.getAbsolutePath());
                      mPlayerHandler.sendEmptyMessage(PLAYER_INITIALIZED);
                      return;
                  }
              }

             // 1. 是否没有网
             if (!NetworkCheck.checkNetwork(mContext)) {
                 Toast.makeText(mContext, "没有网络，请检查网络后再试！",
                         Toast.LENGTH_SHORT).show();
                 setTipsLayoutVisible(true, "没有网络，请检查网络后点击刷新播放!");
                 // The toggle shows paused, so a later reconnect follows the paused branches in
                 // the receiver.
                 mMediaPlayerController.getmPlayPause().setChecked(false);
             }
             // 2.从网络获取播放地址
             else {
                 // A server value of 1 or the LETV provider chooses LetvAPI. Every other video
                 // goes to VideosGet on a worker thread.
                 if (mVideo.videoServer == 1
                         || mVideo.videoProvider.equals(Provider.LETV.name())) {
                     checkNetworkVideoFromLetvServer(null);
                 } else {

                     checkNetworkVideoFromWebServer(null);
                 }
             }
         }
         
     }
    
     public void checkNetworkVideoFromLetvServer(final Runnable callback) {
         // Captured so that the reply can be matched against the load that made the request.
         final PlayVideo playVideo = mPlayVideo;
         Handler retHandler = new Handler() {

             @Override
             public void handleMessage(Message msg) {
                 super.handleMessage(msg);
                 switch (msg.what) {
                 case LetvAPI.PLAYER_GETURL_SUCCESS:
                     // A later load has replaced this PlayVideo, so this URL is stale.
                     if (playVideo != mPlayVideo) {
                         break;
                     }
                     DebugLog.i(TAG, "---checkNetworkVideoFromLetvServer---[视频地址获取成功，准备播放！]");
                     Log.d(TAG, "---checkNetworkVideoFromLetvServer sucess---");
                         // The URL arrives as msg.obj and is written to the current mPlayVideo,
                         // which the check above has shown is the same object.
                         String playUrl = msg.obj.toString();                   
                         mPlayVideo.setVideoUrl(playUrl);
                         mPlayerHandler.sendEmptyMessage(PLAYER_INITIALIZED);
                     break;
                     // 获取地址失败
                 default:
                     // Any reply code other than success counts as a failure and shows the retry
                     // overlay.
                     Toast.makeText(mContext, "获取播放地址失败！", Toast.LENGTH_SHORT)
                             .show();
                     setTipsLayoutVisible(true, "获取播放地址失败，点击刷新!");
                     break;
                 }
             }

         };
         // The segment's key is used when one is selected, otherwise the whole video's key.
         String videoUnique = null;
         if (mCurrentVideoSeg != null) {
            videoUnique = mCurrentVideoSeg.getVideoUnique();
       } else {
            videoUnique = mVideo.videoUnique;
       }
         DebugLog.e(TAG, "--checkNetworkVideoFromLetvServer--videoUnique : " + videoUnique);
         LetvAPI.getVideoPlayUrlByVU(videoUnique, retHandler);  
     }
      
    public void checkNetworkVideoFromWebServer(final Runnable callback) {
        final PlayVideo playVideo = mPlayVideo;
        // Created on the calling thread, so the worker's status codes are handled there. Code 1
        // runs callback when one is given, 0 means an empty URL, 2 means no vidsInfo, 100 means
        // the lookup started, and 101 shows a general failure.
        final Handler loadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    DebugLog.i(TAG,
                            "---checkNetworkVideoFromWebServer---[视频地址获取成功，准备播放！]");
                    if (callback != null) {
                        callback.run();
                    }
                } else if (msg.what == 0) {
                    Toast.makeText(mContext, "视频加载失败，点击刷新播放!", Toast.LENGTH_SHORT).show();
                    DebugLog.i(TAG,
                            "---checkNetworkVideoFromWebServer---[视频加载失败，点击刷新播放!]");
                    setTipsLayoutVisible(true, "视频加载失败，点击刷新播放!");
                } else if (msg.what == 2) {
                    Toast.makeText(mContext, "vid为空，加载数据遇到问题，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 100) {
                    // 开始加载，不做处理
                } else if (msg.what == 101) {
                    Toast.makeText(mContext, "加载数据遇到问题，请稍后再试", Toast.LENGTH_SHORT).show();
                    setTipsLayoutVisible(true, "视频加载失败，点击刷新播放!");
                }
            }
        };

        final Runnable getUrlRunner = new Runnable() {

            @Override
            public void run() {
              // Posted first from the worker so the handler knows the lookup has started. It
              // changes nothing on screen.
              loadHandler.sendEmptyMessage(100);
                DebugLog.d(TAG, "mVideo.videoProvider: " + mVideo.videoProvider
                        + "_" + mVideo.vid);
                String playUrl = "";
                if (mCurrentVideoSeg != null) {
                    DebugLog.d(TAG, "mCurrentVideoSeg key: "
                            + mCurrentVideoSeg.getVideoProvider() + "_"
                            + mCurrentVideoSeg.getVid() + "_"
                            + mCurrentVideoSeg.getVideoSegIndex());
                    Log.d(TAG, "---checkNetworkVideoFromWebServer---");
                    playUrl = VideosGet.getVideoUrls(
                            mCurrentVideoSeg.getVideoProvider(),
                            mCurrentVideoSeg.getVid(),
                            mCurrentVideoSeg.getVideoSegIndex());
                } else {
                    Log.d(TAG, "---checkNetworkVideoFromWebServer---");
                    playUrl = VideosGet.getVideoUrls(mVideo.videoProvider,
                            mVideo.vid, 0);
                }
                // An empty or missing URL becomes code 0 and shows the retry overlay. No
                // PLAYER_INITIALIZED is posted.
                if (StringUtils.isEmpty(playUrl)) {
                        loadHandler.sendEmptyMessage(0);  
                } else {
                    DebugLog.i(TAG, "---loadPlayVideoForMediaPlayer---:  " +mCurrentVideoSegIndex);
                    Log.i(TAG, "---loadPlayVideoForMediaPlayer---sucess palyUrl:  " + playUrl);
                    // Runs on the executor thread. The PlayVideo of this load is written there, and
                    // then PLAYER_INITIALIZED is posted with it so the player starts on the handler
                    // thread, unless a later load has replaced it.
                    playVideo.setVideoUrl(playUrl);
                    loadHandler.sendEmptyMessage(1);
                    mPlayerHandler.obtainMessage(PLAYER_INITIALIZED, playVideo).sendToTarget();
                }
            }
        };

        // The lookup runs only when the video has vidsInfo. Otherwise code 2 is sent at once and
        // no worker runs.
        if (mVideo.vidsInfo != null) {
        	ExecuteUtils.getHttpExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    getUrlRunner.run();
                }
            });
        } else {
            loadHandler.sendEmptyMessage(2);
        }
    }
     
     protected void savePlayCurrentSegRecord() {
         VideoRecord vRecord = new VideoRecord();
         vRecord.setKeyid(getResumeVideoSegRecordPointKey());
         vRecord.setLastPlaySeg(getCurrentVideoSegIndex());
         vRecord.setLastPlayPosition(getCurrentTime() * 1000);// 引擎以秒计，记录与片段播放页一样用毫秒
         DebugLog.e(TAG, "---savePlayCurrentSegRecord()--" +getCurrentTime());
         VideoProvider.savePlayVideoRecord(vRecord);
     }

     protected boolean canSavePlayCurrentSegRecord() {
         // A session that reached its end, state 5, is not saved, so the next load does not resume
         // from a finished segment.
         if (mCurrentState == 5)
         {
             DebugLog.i(TAG, "--STATE_PLAYBACK_COMPLETED--dont save !");
             return false;
         } else {
             DebugLog.i(TAG, "---Save PlayCurrentSegRecord!");
             return true;
         }
     }
     
     protected int getPlayCurrentSegRecord() {
         VideoRecord vr = VideoProvider.queryPlayVideoRecord(getResumeVideoSegRecordPointKey());
          // -1 means no record was found, and loadPlayVideoForMediaPlayer then keeps the current
          // index.
          return vr != null ? vr.getLastPlaySeg() : -1;  
     }
     
    protected void clearPlayCurrentSegRecord() {
        DebugLog.d(TAG, "--clearPlayCurrentSegRecord()--");
        VideoProvider.deletePlayVideoRecord(getResumeVideoSegRecordPointKey());
    }
     
    /**
     * Called with true and true when the user picks a segment, before the new segment loads.
     */
    protected abstract void doClearPlayerRecord(boolean isCurrent, boolean isFull);
     
    /**
     * Called with true and true from onPause while a prepared session is still running, before
     * stop.
     */
    protected abstract void doSavePlayerRecord(boolean isCurrent,boolean isFull);
         
    protected String getResumeVideoSegRecordPointKey() {
        // The key is provider and vid joined by an underscore, for example "P_42" for provider "P"
        // and vid "42". A null mVideo gives the literal key "resume_point:null".
        return mVideo != null ? mVideo.videoProvider + "_" + mVideo.vid
                         : "resume_point:" + null;
     }
     
    protected void clearPlayerControllerSatesForCompleted() {
         DebugLog.e(TAG, "--------clearPlayerControllerSatesForCompleted----");
         mMediaPlayerController.clearPlayerControllerData();
         Message msg = mPlayerHandler.obtainMessage();
         msg.what = CLEAR_PLAYER_DATA;
         // arg1 is not read by the CLEAR_PLAYER_DATA case.
         msg.arg1 = 2;
         mPlayerHandler.sendMessage(msg);
    }
     
    protected abstract void postErrorReport(int errHappenCount, int what, int extra);
    
    /**
     * Runs on the handler thread after the loading tip is hidden and before mPlayerState becomes
     * PLAYER_PREPARED.
     */
    protected abstract void doPrepared();
    
    protected abstract void doProgressUpdate();
    
    protected abstract void doCompletion(BVideoView videoPlayer);
    
    /**
     * Receives completionPlayType, so it can tell a natural end from a stop caused by a reload, a
     * segment choice or leaving the screen.
     */
    protected abstract void doCompletion(BVideoView videoPlayer,PLAYER_COMPLETIONTYPE completionPlayType);

    /**
     * The result decides whether the base class shows its own toast and retry overlay.
     */
    protected abstract boolean doError(BVideoView videoPlayer, int what, int extra);
    
    protected abstract void doInfo(BVideoView videoPlayer);
    
    protected abstract void doNoNetworkPause(int currentPlayState);
    
    
    
    /**
     * 当前发生错误的视频播放点
     */
    protected int mErrHappenPoint = -1;
    /**
     * 当前发生错误的视频累计错误次数
     */
    protected int mErrHappenCounts = 0;
    /**
     * 返回 mErrHappenPoint(当前发生错误的视频播放点)。
     * 
     * @return mErrHappenPoint(当前发生错误的视频播放点)
     */
    public int getErrHappenPoint() {
    	return mErrHappenPoint;
    }
    /**
     * 改变 mErrHappenPoint(当前发生错误的视频播放点)。
     * 
     * @param mErrHappenPoint
     *        改变后的mErrHappenPoint(当前发生错误的视频播放点)
     */
    public void setErrHappenPoint(int mErrHappenPoint) {
    	this.mErrHappenPoint = mErrHappenPoint;
    }
    /**
     * 清空 mErrHappenPoint(当前发生错误的视频播放点)
     */
    protected void clearErrorHappenPoint() {
        Log.i(TAG, "--clearErrorHappenPoint()--");
        mErrHappenPoint = -1;	
    }
    /**
     * 获取 mErrHappenCounts(错误次数)。
     * 
     * @return mErrHappenCounts(错误次数)
     */    
    public int getErrHappenCounts() {
    	return mErrHappenCounts;
    }
    
    /**
     * 累计 mErrHappenCounts(错误次数)
     */    
    protected void doCountErrorHappenCounts() {
    	// Nothing in this class caps the count, and clearErrorHappenCounts resets it.
    	mErrHappenCounts ++;
    }
    /**
     * 清空 mErrHappenCounts(错误次数) 
     */    
    protected void clearErrorHappenCounts() {
       Log.i(TAG, "--clearErrorHappenCounts()--");
       mErrHappenCounts = 0;
    }
    
    /**清空由于“问题视频播放错误后记录下来的信息”*/
    protected void clearErrorHappenParams() {
        // Called when a new segment is picked, so the error point and count of the old segment do
        // not carry over.
        clearErrorHappenPoint();
        clearErrorHappenCounts();
    }
    
    protected void setNetworkState() {
        // Requires mPlayVideo. A non-empty URL that is not a network URL is labelled as local
        // cache. An empty URL, or a network URL, gets the disconnected, WiFi or mobile label from
        // ListenNetStateService's flags.
        String url = mPlayVideo.getVideoUrl();
        // 只有当mPlayVideo.getVideoUrl()地址为网络地址的时候，才会出现网络异常的情况
        if (!StringUtils.isEmpty(url) && !isNetworkVideoURL(url)) {
            // 判断是不是本地数据
            if (!StringUtils.isEmpty(url) && !isNetworkVideoURL(url)) {
                mMediaPlayerController.getmNetworkState().setTextColor(Color.WHITE);
                mMediaPlayerController.getmNetworkState().setText("本地缓存");
            }
        } else if (!ListenNetStateService.isContected) {
            mMediaPlayerController.getmNetworkState().setTextColor(Color.YELLOW);
            mMediaPlayerController.getmNetworkState().setText("网络异常");
        } else {
            if (ListenNetStateService.isWifiConnected) {
                mMediaPlayerController.getmNetworkState().setTextColor(Color.WHITE);
                mMediaPlayerController.getmNetworkState().setText("WiFi网络");
            } else {
                mMediaPlayerController.getmNetworkState().setTextColor(Color.YELLOW);
                mMediaPlayerController.getmNetworkState().setText("2G/3G流量");
            }
        }
    }

    protected void loadMediaPlayerData(String videoUrl) {
        hideCenterLayoutAndComponant();  
        // Plays mPlayVideo's URL, which is also what every caller passes. Unlike initializePlayer,
        // it does not wait on SYNC_Playing first.
        mBVideoView.setVideoPath(mPlayVideo.getVideoUrl());
        mBVideoView.showCacheInfo(true);
        start();// 启动播放
        DebugLog.d(TAG, "----------mVV.start()-------");
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;

    }

    /**
     * Created once by NetworkCheck and then only shown again, so repeated disconnects reuse one
     * dialog.
     */
    private AlertDialog alertDialog;
    // 最后一次提示无网络
    private long lastNotifyTime;
    /**
     * 监听网络变化和屏幕开关的广播
     */
    private BroadcastReceiver mEventChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION")) {
                setNetworkState();
                // Receives the answer from the mobile-network dialog. Code 1 reloads an errored
                // session or resumes; code 2 pauses. Both also set the toggle.
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                        case 1:
                            // 出错状态下重新加载
                            if (mCurrentState == -1) {
                                    loadMediaPlayerData(mPlayVideo.getVideoUrl());
                            } else {
                                if (mMediaPlayerController.getmPlayPause() != null && mMediaPlayerController.getmPlayPause().isChecked()) {
                                    // 继续播放
                                        resume();
                                } else if (mMediaPlayerController.getmPlayPause() != null && !mMediaPlayerController.getmPlayPause().isChecked()) {
                                    // 暂停
                                    mMediaPlayerController.getmPlayPause().setChecked(true);
                                       resume();
                                }
                            }
                            break;
                        case 2:
                            if (mMediaPlayerController.getmPlayPause() != null && mMediaPlayerController.getmPlayPause().isChecked()) {
                                // 暂停
                                mMediaPlayerController.getmPlayPause().setChecked(false);
                                pause();
                            } else if (mMediaPlayerController.getmPlayPause() != null && !mMediaPlayerController.getmPlayPause().isChecked()) {
                                pause();
                            }
                            break;
                        }
                    }

                };
                // 网络已连接
                if ((ListenNetStateService.is3GConnected || ListenNetStateService.isContected)) {
                    // On reconnect any open no-network dialog is dismissed before the session is
                    // restored.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    DebugLog.i(TAG, "-------网络已经连接------mCurrentState: " + mCurrentState);

                    // An errored network session that the user left playing is restored. On mobile
                    // data it is paused and the user is asked first; otherwise it is reloaded at
                    // once.
                    if (mCurrentState == -1
                            && isNetworkVideoURL(mPlayVideo.getVideoUrl())
                            && mMediaPlayerController.getmPlayPause().isChecked()) {
                        
                        if (ListenNetStateService.is3GConnected) {
                            // 暂停播放
                            mMediaPlayerController.getmPlayPause().setChecked(false);
                            pause();
                            NetworkCheck.show3GNetworkCallback(mContext, handler);
                        } else {
                            loadMediaPlayerData(mPlayVideo.getVideoUrl());
                        }

                    } else if (isInPlaybackState() && mMediaPlayerController.getmPlayPause().isChecked() && isNetworkVideoURL(mPlayVideo.getVideoUrl())) {
                        // 网络异常时停止播放 后 恢复网络连接 ，继续开启播放
                        if (ListenNetStateService.is3GConnected) {
                            // 暂停播放
                            mMediaPlayerController.getmPlayPause().setChecked(false);
                            pause();
                            NetworkCheck.show3GNetworkCallback(mContext, handler);
                        } else {
                            // A live network session that was playing resumes at once when the
                            // connection is not mobile data.
                            resume();
                        }

                    } else if (isInPlaybackState() && !mMediaPlayerController.getmPlayPause().isChecked() && isNetworkVideoURL(mPlayVideo.getVideoUrl())) {
                        // 非WiFi的2G/3G网络下提示用户
                        if (!ListenNetStateService.isWifiConnected) {
                            if (ListenNetStateService.is3GConnected) {
                                // A paused network session only triggers the mobile-data prompt,
                                // and only when WiFi is off and mobile data is on.
                                NetworkCheck.show3GNetworkCallback(mContext, handler);
                            }
                        }
                    }

                }
                
                // The dialog is shown at most once per ten seconds. For example, a disconnect 4000
                // ms after the last notice shows nothing, while one 12000 ms after shows it again.
                if (!ListenNetStateService.isContected && isNetworkVideoURL(mPlayVideo.getVideoUrl()) && System.currentTimeMillis() - lastNotifyTime > 10 * 1000L) {
                    if (alertDialog == null) {
                        alertDialog = NetworkCheck.checkShowAlertDialog(mContext);
                    } else {
                        alertDialog.show();
                    }
                    lastNotifyTime = System.currentTimeMillis();
                }

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                DebugLog.e(TAG, "------Intent.ACTION_SCREEN_ON-----");
                // Playback resumes only when the keyguard is not restricting input and the
                // activity is not flagged as paused. A locked screen waits for ACTION_USER_PRESENT
                // instead.
                if (!mKeyguardManager.inKeyguardRestrictedInputMode() && !isActivityPause)
                {
                    //开启视频播放
                    operateMediaPlayerForScreenOn();
                }
            }else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Pausing on screen off also unchecks the toggle, which lets the screen-on handler
                // resume later.
                DebugLog.e(TAG, "------Intent.ACTION_SCREEN_OFF-----");
               //暂停播放
                operateMediaPlayerForScreenOff();
            }else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                DebugLog.e(TAG, "------Intent.ACTION_USER_PRESENT-----");
                if (!mKeyguardManager.inKeyguardRestrictedInputMode() && !isActivityPause)
                {
                    //开启视频播放
                    operateMediaPlayerForScreenOn();
                }
            }
        }

    };

    protected boolean isNetworkVideoURL(String url)
    {
        boolean isNetVideoURL = false;
        // A null URL returns false.
        if ((url != null) && (url != ""))
        {
            // Only the four listed schemes count as network. A local path such as one under the
            // download folder returns false.
            if (url.startsWith("http://") || url.startsWith("rtp://") || url.startsWith("rtsp://") || url.startsWith("https://")) {
                isNetVideoURL = true;
            }       
        }
        return isNetVideoURL;
    }
    
    protected int getVideoURLType(String url)
    {
        int type = -1;
        // Returns -1 for null, 1 for one of the four network schemes, and 2 for any other string,
        // such as a local file path.
        if ((url != null) && (url != ""))
        {
            if (url.startsWith("http://") || url.startsWith("rtp://") || url.startsWith("rtsp://") || url.startsWith("https://")) {
                type = 1;
            }else {
                type = 2;
            } 
        }
        return type;
    }
}
