/*
 * Drives the on-screen controls of a video player activity through the MediaPlayerControl it is
 * given. setup finds the views, wires their listeners and shows the controls; initTask then starts
 * four timers whose tasks poll the player for position, buffering and play state and route view
 * updates through a Handler. The position, isPlaying and lockTask fields are shared between those
 * timer threads and the click listeners. setMediaPlayerControl must come before the surface is
 * created or any timer or button reaches mpc, and release cancels the timers.
 */
package com.duowan.lolvideo.adapter;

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
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyMediaController {
    private View controlView;
    private View controlViewTop;
    private SeekBar playSeekbar;
    private SeekBar soundSeekbar;
    private TextView timeText;
    private View favorView;
    private View backBtn;
    private SurfaceView surfaceView;
    private CheckBox playPause;
    private View back;
    private View forward;

    private TextView playTitle;

    /**
     * While true, every timer task skips its work and the re-enable pass leaves the buttons alone;
     * set by lockOperate and cleared by unLockOperate.
     */
    private boolean lockTask;

    /**
     * The controller's own record of play state: pauseOrPlay flips it at once, and stateTimer
     * overwrites it from mpc.isPlaying() every second.
     */
    private boolean isPlaying;

    private boolean isShowing;

    /**
     * Last known playback position, written by the progress timer and the seek bar listener and
     * used as the base for the forward and back jumps.
     */
    private int position;

    private Activity activity;

    private MediaPlayerControl mpc;
    
    private Handler hideHandler;
    private Timer seekBarTimer;
    private Timer updatebuffSeekBarTimer;
    private Timer stateTimer;
    private Timer actionTimer;
    
    /**
     * Milliseconds the controls stay visible after a single tap before hideRunner hides them.
     */
    private final long STAY_TIME = 3000;
    /**
     * Time of the previous surface tap, compared with the next tap to detect a double tap.
     */
    private long surfaceClickTime;

    public MyMediaController(Context activity) {
        this.activity = (Activity) activity;
    }

    /**
     * The activity's layout must already be set and its intent must carry a "video" extra, because
     * initBaseWidget reads both.
     */
    public void setup() {
        initBaseWidget();
        initBaseParams();
        show();
    }

    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        mpc = mediaPlayerControl;
    }

    private void initBaseParams() {
        hideRunner = new Runnable() {    
            @Override
            public void run() {     
                hide();    
            }
        };
        hideHandler = new Handler();
    }

    /**
     * Seeks the player and moves the bar to the matching percent, e.g. 30000 in a 120000 duration
     * gives 30000 * 100 / 120000 = 25.
     */
    public void setInitPosition(int position) {
        mpc.seekTo(position);
        seekBarTo(position * 100 / mpc.getDuration());
    }

    public void initTask() {

        // Bound to the looper of the thread that calls initTask; what 0 carries a position in arg1
        // and refreshes the time text, what 1 brings the play/pause box in line with isPlaying.
        @SuppressWarnings("deprecation")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                synchronized (this) {
                    if (msg.what == 0) {
                        timeText.setText(StringUtils.getTimeStr(msg.arg1) + " / " + StringUtils.getTimeStr(mpc.getDuration()));
                    } else  if (msg.what == 1) {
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
        
        // 处理播放进度条
        seekBarTimer = new Timer();
        // First run after 1 s, then every 2 s; nothing changes until some buffering is reported
        // and the duration is positive, which also keeps the percent division from dividing by
        // zero.
        seekBarTimer.schedule(new TimerTask() {
            public void run() {
                if (!lockTask) {
                    if (mpc.getBufferPercentage() > 0) {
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
        }, 1000, 2000);
        
        // 处理缓存条
        updatebuffSeekBarTimer = new Timer();
        // Every second the buffer percentage is passed unchanged as the secondary progress, on the
        // same percent scale the primary bar uses.
        updatebuffSeekBarTimer.schedule(new TimerTask() {
            public void run() {
                if (!lockTask) {
                    seekBarSecondaryTo(mpc.getBufferPercentage());
                }
            }
        }, 1000, 1000);
        
        // 处理控制按钮
        actionTimer = new Timer();
        // Once a second this makes the controls clickable again after their handlers disabled
        // them, which limits repeated taps to roughly one per second. The views are changed on
        // the handler's thread, where their click handlers run.
        actionTimer.schedule(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (!lockTask) {
                            playPause.setClickable(true);
                            forward.setClickable(true);
                            back.setClickable(true);
                            playSeekbar.setClickable(true);
                            surfaceView.setClickable(true);
                        }
                    }
                });
            }
        }, 1000, 1000);
        
        // Starts after 500 ms and repeats every second; the sync message is sent before isPlaying
        // is refreshed from mpc.
        stateTimer = new Timer();
        stateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!lockTask) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    isPlaying = mpc.isPlaying();
                }
            }
        }, 500, 1000);
    }

    /**
     * Only the surface and the two control bars are made unclickable here; lockTask also stops the
     * timer tasks from moving the bars and from re-enabling the buttons.
     */
    public void lockOperate() {
        lockTask = true;
        surfaceView.setClickable(false);
        controlView.setClickable(false);
        controlViewTop.setClickable(false);
    }

    public void unLockOperate() {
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
        soundSeekbar = (SeekBar) activity.findViewById(R.id.sound_seekbar);
        playSeekbar = (SeekBar) activity.findViewById(R.id.play_seekbar);
        timeText = (TextView) activity.findViewById(R.id.play_time);
        favorView = activity.findViewById(R.id.favor);
        backBtn = activity.findViewById(R.id.back);
        // The intent must carry a serialized Video under "video"; its title fills the header, and
        // it is the one checked and saved as a favourite below.
        final Video video = (Video) activity.getIntent().getSerializableExtra("video");

        // 窗体焦点
        controlView.setFocusable(true);
        controlView.setFocusableInTouchMode(true);
        ((ViewGroup) controlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Focus goes to the bottom bar, but FOCUS_AFTER_DESCENDANTS gives it focus only when none
        // of its child controls want it.
        controlView.requestFocus();

        playTitle.setText(video.title);
        timeText.setText(StringUtils.getTimeStr(0) + " / " + StringUtils.getTimeStr(0));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        
        // An already saved video gets a disabled favourite button with no listener; otherwise one
        // tap saves it and disables the button so it is not saved twice.
        if (VideoProvider.checkFavorVideo(video)) {
            favorView.setEnabled(false);
        } else {
            favorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoProvider.saveFavorVideo(video);
                    favorView.setEnabled(false);
                }
            });
        }
        
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 500 ms of the previous one toggles playback and then picks
                // visibility from the new state: after resuming the controls hide, after pausing
                // they show and the auto-hide is scheduled. A single tap just flips visibility.
                // After a double tap the surface stays unclickable until actionTimer's next pass.
                boolean isShow = isShowing();
                // 判断是双击暂停
                if (System.currentTimeMillis() - surfaceClickTime < 500) {
                    pauseOrPlay();
                    isShow = isPlaying;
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

        // 播放暂停
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the box until actionTimer's next pass, at most about a second later,
                // keeps rapid taps from toggling playback over and over.
                pauseOrPlay();
                playPause.setClickable(false);
            }
        });

        // 快进
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpc.canSeekForward()) {
                    // Jumps 2% of the duration past the last polled position, e.g. a duration of
                    // 200000 gives 200000 / 100 * 2 = 4000; the division comes first, so durations
                    // under 100 give a step of 0.
                    mpc.seekTo(position + (mpc.getDuration() / 100) * 2);
                }
                forward.setClickable(false);
            }
        });
        
        // 后退
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mpc.canSeekBackward()) {
                    // The same 2% step, taken backwards from position.
                    mpc.seekTo(position - (mpc.getDuration() / 100) * 2);
                }
                back.setClickable(false);
            }
        });

        // 进度条
        playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the bar's percent back to a position, e.g. 25 on a 120000 duration is
                // 30000; before the player is prepared the target is only stored in position.
                int pos = seekBar.getProgress() * mpc.getDuration() / 100;
                // 判断是否准备好
                if (mpc.isPrepared()) {
                    mpc.seekTo(pos);
                } else {
                    position = pos;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBar.setClickable(false);
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for the timers' setProgress calls alike, since fromUser
                // is ignored, keeping position equal to the bar's percent of the duration.
                position = seekBar.getProgress() * mpc.getDuration() / 100;
            }
        });
    }

    public void hide() {
        controlViewTop.setVisibility(View.GONE);
        controlView.setVisibility(View.GONE);
        this.isShowing = false;
    }

    public void show() {
        controlView.setVisibility(View.VISIBLE);
        controlViewTop.setVisibility(View.VISIBLE);
        this.isShowing = true;
    }

    /**
     * Decides from the isPlaying field rather than asking mpc; a pause happens only when
     * mpc.canPause(), otherwise state and box stay as they were, while start is called without a
     * check.
     */
    private void pauseOrPlay() {
        if (isPlaying) {
            if (mpc.canPause()) {
                isPlaying = false;
                mpc.pause();
                playPause.setChecked(false);
            }
        } else {
            isPlaying = true;
            mpc.start();
            playPause.setChecked(true);
        }
    }

    private boolean isShowing() {
        return isShowing;
    }

    public void seekBarTo(int percent) {
        playSeekbar.setProgress(percent);
    }

    public void seekBarSecondaryTo(int percent) {
        playSeekbar.setSecondaryProgress(percent);
    }

    /**
     * Cancels all four timers created by initTask; if initTask never ran, seekBarTimer is null and
     * nothing happens.
     */
    public void release() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            actionTimer.cancel();
            updatebuffSeekBarTimer.cancel();
            stateTimer.cancel();
        }
    }

    /**
     * Positions and durations go to seekTo and to the time text in the same units, and isPrepared
     * and getBufferPercentage gate the seek bar and the progress updates.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void stop();

        int getDuration();

        int getCurrentPosition();

        void resetDuration();

        void seekTo(int i);

        boolean isPlaying();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isPrepared();

        int getBufferPercentage();

        void setDisplay(SurfaceHolder sh);
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("mediaPlayer", "surface changed");
        }

        /**
         * The display is attached only once the surface exists, so mpc must be set before the
         * activity's surface is created.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            mpc.setDisplay(holder);
            Log.i("mediaPlayer", "surface created");
        }

        /**
         * Playback is paused when the surface goes away, and any exception from the player is
         * logged instead of thrown.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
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

    /**
     * Removing the pending runnable first means each tap restarts the 3 s countdown instead of
     * stacking several hides.
     */
    private void hideHandle() {  
        hideHandler.removeCallbacks(hideRunner);    
        hideHandler.postAtTime(hideRunner, SystemClock.uptimeMillis() + STAY_TIME);    
    } 
    
    private Runnable hideRunner; 
}
