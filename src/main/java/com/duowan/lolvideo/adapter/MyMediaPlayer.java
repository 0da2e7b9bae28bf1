/*
 * MediaPlayer that also stores a buffering percentage and a prepared flag, both set only through
 * its setters; the constructor asks for a dim-screen wake lock during playback, which needs the
 * WAKE_LOCK permission.
 */
package com.duowan.lolvideo.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

public class MyMediaPlayer extends MediaPlayer {
    // 当前缓冲完成百分比
    private int bufferingPercent;

    // 准备是否完成
    private boolean isPrepared;

    public MyMediaPlayer(Context context) {
        super();
        this.setWakeMode(context, PowerManager.SCREEN_DIM_WAKE_LOCK);
    }

    public void setBufferingPercent(int bufferingPercent) {
        this.bufferingPercent = bufferingPercent;
    }

    public int getBufferingPercent() {
        return bufferingPercent;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }
}
