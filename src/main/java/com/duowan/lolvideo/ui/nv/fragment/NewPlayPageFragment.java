/*
 * Plays videos in a player fragment with touch gestures, per-segment resume points and error
 * reports. onCreateView builds the overlays and gesture detector, then asks the host activity to
 * start loading. The player callbacks then take over: doPrepared seeks to the stored position,
 * doCompletion advances to the next video or shows the center button, and doError retries once.
 * Touches pass through onTouch and onTouchEvent into TouchGestureListener. Vertical drags at the
 * screen edges change volume or brightness, and horizontal flings in the middle seek by 10 s.
 * mDismissHandler hides the overlays, and endGesture resets the -1 sentinels shared by the slide
 * methods.
 */
package com.duowan.lolvideo.ui.nv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.commlib.network.NetworkUtil;
import com.company.commlib.network.ResultData;
import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.ov.domain.ErrorReport;
import com.duowan.lolvideo.ov.domain.VideoRecord;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.util.ErrorReportUtil;
import com.duowan.lolvideo.ov.util.HttpUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.player.AbsMediaPlayer;
import com.duowan.lolvideo.player.SimplePlayerFragmentListener;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPlayPageFragment extends SimplePlayerFragment{
	private static final String TAG = NewPlayPageFragment.class.getSimpleName();
	/**
	 * Set in onAttach by casting the host activity, so every later call assumes that cast
	 * succeeded.
	 */
	private NewPlayPageFragmentListener mNewPlayPageFragmentListener;
	/**
	 * A private preferences file that holds resume times, keyed by getResumePointKey.
	 */
	private SharedPreferences mSharedPreferences;
	
	
	/**
	 * Reset to 0 by endGesture at the end of each touch gesture.
	 */
	int time;
	/**
	 * Built in onCreateView; onTouchEvent offers every touch event to it before doing anything
	 * else.
	 */
	private GestureDetector mGestureDetector;
	
	
	/**
	 * 音量 
	 * */
	private AudioManager mAudioManager;
	// 最大声音
	private int mMaxVolume;
	// 当前声音
	private int mVolume = -1;
	// 当前亮度
	private float mBrightness = -1f;
	
	/**
	 * Overlay shown while sliding volume or brightness and hidden again by mDismissHandler.
	 */
	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	/**
	 * Bar whose width is set to a fraction of the operation_full view's width.
	 */
	private ImageView mOperationPercent;
	/**
	 * Seek-tip overlay shown by the seek methods and hidden by mDismissHandler.
	 */
	private View mScrollSeektoLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = mContext.getSharedPreferences("Dw_PlayerTime_Record_Preference", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // The host activity must implement NewPlayPageFragmentListener; otherwise attaching
            // fails with a ClassCastException.
            mNewPlayPageFragmentListener = (NewPlayPageFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		mVolumeBrightnessLayout = view.findViewById(R.id.operation_volume_brightness);
		mScrollSeektoLayout = view.findViewById(R.id.operation_scroll_seekto);
		mOperationBg = (ImageView) view.findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) view.findViewById(R.id.operation_percent);
		
		// mMaxVolume is both the upper clamp in onVolumeSlide and the denominator for the volume
		// bar width.
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		mGestureDetector=new GestureDetector(getActivity(), new TouchGestureListener());
		
		// Loading is requested only after the overlay views, audio manager and gesture detector
		// exist.
		if(mNewPlayPageFragmentListener != null){
			mNewPlayPageFragmentListener.startLoadPlayVideoForMediaPlayer();
		}
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the current segment record before the fragment leaves the foreground.
		doSavePlayerRecord(true, true);
		updatePlayRecord();
	}
	

	/**
	 * Shows the controls, clears the previous video's controller data, then reloads the player.
	 */
	public void playNextVideo(){
		showControlBar(true);
		clearPlayerControllerData();
		loadPlayVideoForMediaPlayer();
	}
	
	private void savePlayTimeRecord(){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// A position of 0 removes the key instead of storing 0, so "no entry" and "start of video"
		// read the same.
		if(getCurrentTime() == 0){
			edit.remove(getResumePointKey());
		}else{
			edit.putInt(getResumePointKey(), getCurrentTime());
		}
		edit.commit();
	}
	
	private int getPlayTimeRecord(){
		// Reads from VideoProvider under the segment key, not from the preferences file. A missing
		// record gives 0, which doPrepared treats as "start from the beginning".
		VideoRecord videoRecord = VideoProvider.queryPlayVideoRecord(getResumeVideoSegRecordPointKey());
		if(videoRecord!=null){
			return videoRecord.getLastPlayPosition();
		}
		return 0;
	}
	
	private void clearPlayTimeRecord(){
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.remove(getResumePointKey());
		edit.commit();
	}
	
	private void insertPlayRecord(){
	}
	
	private void updatePlayRecord(){
		
	}
	
	private String getResumePointKey(){
		// For example, videoProvider "a" and vid "42" give "a_42". Without a video, every save
		// falls back to one shared fixed key.
		return mVideo!=null ? mVideo.videoProvider+"_"+mVideo.vid: "resume_point:null";
	}

	public interface NewPlayPageFragmentListener extends SimplePlayerFragmentListener{
		void startLoadPlayVideoForMediaPlayer();
		void updateControlDatas(PlayVideo playVideo);
		String getNextVideoId();
	}
	
	@Override
	protected void doGetPlayVideoSuccess() {
		// Hands the loaded video to the host so its controls can show that video's data.
		mNewPlayPageFragmentListener.updateControlDatas(getCurrentPlayVideo());
	}
	
	@Override
	protected void doGetPlayVideoFailed() {
		
	};
	
	@Override
	protected void doCompletion(AbsMediaPlayer absMediaPlayer) {
		DebugLog.e(TAG, "---doCompletion---");
		// Clears the record so a replay starts at 0 instead of at the end.
		doClearPlayerRecord(true, true);
		
		clearPlayerControllerSatesForCompleted();
		clearErrorHappenParams();
		// The segment index is advanced and applied before playNextVideo reloads the player.
		if(hasNextVideo()){
			setNextVideoCurrentVideoSegIndex();
			setCurrentVideoSeg();
			playNextVideo();
		}else{
			showCenterPlayBtn();
		}
		// Full screen is left on completion whether or not a next video starts.
		if(isFullScreen){
			doFullScreenClick();
		}
	}
	
	@Override
	protected boolean doError(AbsMediaPlayer absMediaPlayer,int what, int extra) {
		DebugLog.d(TAG, "----doError---");
		// Saving first makes getPlayTimeRecord below return the position where playback failed.
		doSavePlayerRecord(true, true);
		doCountErrorHappenCounts();
		
		int recordPoint = getPlayTimeRecord();
		int errCurrentPoint = getErrHappenPoint();
		// The player retries only on the first error and only if it failed somewhere new. Example:
		// it fails at record 30000 with the stored error point 0, so it reloads and sets the error
		// point to 30000. If it then fails at 30000 again, even after doPrepared has reset the
		// count, the points match, so it reports a repeat and returns false instead of looping.
		if(mErrHappenCounts == 1 && errCurrentPoint!=recordPoint){
			Toast.makeText(mContext, "播放出错，自动重新加载一次", Toast.LENGTH_SHORT).show();
			setErrHappenPoint(recordPoint);
			postErrorReport(1, what, extra);
			loadPlayVideoForMediaPlayer();
			return true;
		}else{
			Log.i(TAG, "----doError(重复出错)---");
			postErrorReport(2, what, extra);
			return false;
		}
	
	}
	
	@Override
	protected void doInfo(AbsMediaPlayer absMediaPlayer) {
		DebugLog.d(TAG, "----doInfo---");
	}
	
	@Override
	protected void doPrepared(AbsMediaPlayer absMediaPlayer) {
		clearErrorHappenCounts();
		// Each successful prepare resets the error count, and a nonzero stored position is sought
		// to.
		int initTime = getPlayTimeRecord();
		if(initTime!=0){
			initMediaPlayerPosition(initTime);
		}
		
		insertPlayRecord();
	}
	
	@Override
	protected void doProgressUpdate(AbsMediaPlayer absMediaPlayer) {
		
		
	}
	
	@Override
	protected void doNoNetworkPause(AbsMediaPlayer absMediaPlayer,int position) {
		// Keeps the position when playback pauses for lack of network.
		doSavePlayerRecord(true, true);
	}
	
	@Override
	protected void doClearPlayerRecord(boolean isClearTime, boolean isClearSeg) {
		// Both flags are ignored; the whole current-segment record is cleared.
		clearPlayCurrentSegRecord();
	}
	
	@Override
	protected void doSavePlayerRecord(boolean isSaveTime, boolean isSaveSeg) {
		// Both flags are ignored; the segment record is saved only when
		// canSavePlayCurrentSegRecord allows it.
		if(canSavePlayCurrentSegRecord()){
			savePlayCurrentSegRecord();
		}
	}
	
	/**
	 * 触摸屏事件
	 * */
	protected boolean onTouchEvent(MotionEvent event) {
		// If the detector consumes the final ACTION_UP, as with a handled fling, endGesture is
		// skipped. onFling then schedules its own dismissal.
		if(mGestureDetector.onTouchEvent(event)){
			return true;
		}
		
		// ACTION_MASK strips the pointer-index bits, so multi-touch actions still match.
		switch ((event.getAction()&MotionEvent.ACTION_MASK)) {
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "---ACTION_UP---");
				endGesture();
				break;
		}
		return false;
	}
	
	public void endGesture(){
        // Resetting the sentinels makes the next slide re-read the actual volume and brightness.
        mVolume = -1;
        mBrightness = -1f;
        time = 0;

		// Removing pending messages first ensures only the latest timer hides the overlays, 500 ms
		// after the lift.
		mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Any message hides both overlays; it runs on the thread that created the fragment.
	 */
	public Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "mDismissHandler--->");
			mVolumeBrightnessLayout.setVisibility(View.GONE);
			mScrollSeektoLayout.setVisibility(View.GONE);
		}
	};
	
	
	/**
	 * percent is the fraction of screen height dragged upward since the gesture began. Example:
	 * max 15, start 5, percent 0.4 gives 6 + 5 = 11, and a 300 px full bar gives 300 * 11 / 15 =
	 * 220 px.
	 */
	public void onVolumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		// Dragging down gives a negative value; results are clamped to 0..mMaxVolume.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0) {
			index = 0;
		}

		// 变更声音
		DebugLog.e(TAG, "index: "+index);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

		// 变更进度条
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width =getActivity().findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
		DebugLog.e(TAG, "lp.width: "+lp.width);
		// At maximum the image stretches to fill the bar; otherwise it keeps its unscaled matrix.
		if (index == mMaxVolume) {
			mOperationPercent.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			mOperationPercent.setScaleType(ImageView.ScaleType.MATRIX);
		}
		mOperationPercent.setLayoutParams(lp);

	}
	
	public void onBrightnessSlide(float percent) {
		if (mBrightness < 0) {
			// A negative window brightness means the window follows the system setting, so the
			// slide starts from 0.5.
			mBrightness = getActivity().getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
		// Example: start 0.5 with percent 0.3 gives 0.8, clamped to 0.01..1.0, and the bar becomes
		// 0.8 of the full width.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		getActivity().getWindow().setAttributes(lpa);
		DebugLog.e(TAG, "lpa.screenBrightness: "+lpa.screenBrightness);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		DebugLog.e(TAG, "operation_full width: "+(getActivity().findViewById(R.id.operation_full).getLayoutParams().width));
		lp.width = (int) (getActivity().findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
		DebugLog.e(TAG, "mOperationPercent width: "+lp.width);
		if (lpa.screenBrightness == 1.0) {
			mOperationPercent.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			mOperationPercent.setScaleType(ImageView.ScaleType.MATRIX);
		}
		mOperationPercent.setLayoutParams(lp);
		
	}
	
	/**
	 * The amount is in milliseconds, since onFling passes 10*1000. Example: current 95000 and
	 * duration 100000 clamp to 100000. The tip appears even when the player is not in a playback
	 * state, but no seek happens then.
	 */
	public void onSeekToRight(int percent){
        mScrollSeektoLayout.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)mScrollSeektoLayout.findViewById(R.id.scroll_seekto_tip);
		if (isInPlaybackState()) {
			int currpos = mCurrentTime;
			int duration = mDuration;
			int seekto = currpos+percent<=duration ? currpos+percent: duration;
			mpSeekTo(seekto);
			tv.setText("滑动到："+CommonUtil.toTime(seekto) + " / " + CommonUtil.toTime(duration));
		}
	}
	
	/**
	 * Clamped at 0, so 4000 - 10000 seeks to 0.
	 */
	public void onSeekToLeft(int percent){
		mScrollSeektoLayout.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)mScrollSeektoLayout.findViewById(R.id.scroll_seekto_tip);
		if (isInPlaybackState()) {
			int currpos = mCurrentTime;
			int duration = mDuration;
			int seekto = currpos-percent>=0 ? currpos-percent: 0;
			mpSeekTo(seekto);
			tv.setText("滑动到："+CommonUtil.toTime(seekto) + " / " + CommonUtil.toTime(duration));
		}
	}
	
	public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
		// The player view takes the gesture from its first touch, so the moves and the lift that
		// follow reach it as well.
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			DebugLog.d(TAG, "---onSingleTapUp()---"+e.getAction());
			// A single tap toggles the control panel and logs an analytics event.
			MobclickAgent.onEvent(mContext, "PLAY_ONTOUCH_ONSINGLETAPUP");
			toggleControlPanel();
			return super.onSingleTapUp(e);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			DebugLog.d(TAG, "---onDoubleTap()---"+e.getAction());
			MobclickAgent.onEvent(mContext, "PLAY_ONTOUCH_ONDOUBLETAP");
			// A double tap calls operateMediaPlayer and consumes the event.
			operateMediaPlayer();
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Zones use the gesture's start point and current point. A drag that starts between
			// 1/5 and 3/4 of the height, stays in the right fifth and is more vertical than
			// horizontal sets volume. The same drag in the left fifth sets brightness.
			boolean b = false;
			// Both points are raw screen coordinates, as the screen-sized zones below need.
			float mOldX = e1.getRawX(), mOldY = e1.getRawY();
	        final int y = (int) e2.getRawY();
	        final int x = (int) e2.getRawX();
	        Display disp = getActivity().getWindowManager().getDefaultDisplay();
	        int windowWidth = disp.getWidth();
	        int windowHeight = disp.getHeight();
	        if(mOldX > windowWidth * 4.0 / 5 && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
	                    && x > windowWidth * 4.0 / 5 && Math.abs(y-mOldY)>Math.abs(x-mOldX)){// 最右边滑动
            	MobclickAgent.onEvent(mContext, "PLAY_ONSCROLL_VOLUMESLIDE");
	        	// Upward drags are positive: on a 1000 px tall screen, moving from y 600 to y 300
	        	// passes 0.3.
	        	onVolumeSlide((mOldY - y) / windowHeight);
	        	b =  true;
	        }else if (mOldX < windowWidth / 5.0
                    && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
                    && x < windowWidth / 5.0 && Math.abs(y-mOldY)>Math.abs(x-mOldX)) {// 最左边滑动
            	MobclickAgent.onEvent(mContext, "PLAY_ONSCROLL_BRIGHTNESSSLIDE");
                onBrightnessSlide((mOldY - y) / windowHeight);
                b =  true;
            }else if (mOldX > windowWidth * 1.0 / 5
                    && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
                    && x < windowWidth * 4.0 / 5 && Math.abs(x-mOldX)>Math.abs(y-mOldY)
                    && Math.abs(x-mOldX) > 50 && Math.abs(y-mOldY) < 20
                    && mOldX > x) {// 中间向左滑动
	        	// Middle horizontal scrolls are only claimed here; the actual seeking happens in
	        	// onFling.
	        	b = true;
            }else if (mOldX > windowWidth * 1.0 / 5
                    && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
                    && x < windowWidth * 4.0 / 5 && Math.abs(x-mOldX)>Math.abs(y-mOldY)
                    && Math.abs(x-mOldX) > 50 && Math.abs(y-mOldY) < 20
                    && x > mOldX) {// 中间向右滑动
	        	b = true;
            }
			// Unmatched scrolls fall back to the default listener.
			return b || super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean b = false;
			
			float mOldX = e1.getRawX(), mOldY = e1.getRawY();
	        final int y = (int) e2.getRawY();
	        final int x = (int) e2.getRawX();
	        Display disp = getActivity().getWindowManager().getDefaultDisplay();
	        int windowWidth = disp.getWidth();
	        int windowHeight = disp.getHeight();
			
			// A fling must start left of 4/5 and end right of 1/5. It also needs more than 30 px
			// of horizontal travel and less than 30 px of vertical travel. Leftward flings seek
			// back 10 s; rightward ones seek forward.
			if( mOldX < windowWidth * 4/5.0
	                    && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
	                    && x > windowWidth * 1/5.0 && Math.abs(x-mOldX)>Math.abs(y-mOldY) 
	                    && Math.abs(x-mOldX) > 30 && Math.abs(y-mOldY) < 30
	                    && mOldX > x){
				MobclickAgent.onEvent(mContext, "PLAY_DRAG_PLAYBACK");
				onSeekToLeft(10*1000);
				// The 1000 ms delay replaces any pending 500 ms one from endGesture, so the seek
				// tip stays visible longer.
				mDismissHandler.removeMessages(0);
		        mDismissHandler.sendEmptyMessageDelayed(0, 1000);
	        	b =  true;
			}else if( mOldX > windowWidth * 1.0 / 5
	                    && mOldY > windowHeight * 1/5.0 && mOldY < windowHeight * 3/4.0
	                    && x < windowWidth * 4.0 / 5 && Math.abs(x-mOldX)>Math.abs(y-mOldY)
	                    && Math.abs(x-mOldX) > 30 && Math.abs(y-mOldY) < 30
	                    && x > mOldX) {// 中间滑动
				MobclickAgent.onEvent(mContext, "PLAY_DRAG_PLAYBACK");
				onSeekToRight(10*1000);
				mDismissHandler.removeMessages(0);
		        mDismissHandler.sendEmptyMessageDelayed(0, 1000);
            	b = true;
            }
			
			return b || super.onFling(e1, e2, velocityX, velocityY);
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// View touches are routed through the detector path in onTouchEvent.
		return onTouchEvent(event);
	}
	
	@Override
	protected void postErrorReport(int errHappenCount, int what, int extra) {
		// Network codes: 1 for Wi-Fi, 2 for 3G and 0 otherwise, read from static flags in
		// ListenNetStateService.
		int network_state = 0;
		if(ListenNetStateService.isWifiConnected){
			network_state = 1;
		}else if(ListenNetStateService.is3GConnected){
			network_state = 2;
		}else{
			network_state = 0;
		}
		int vstoreType = getVideoURLType(mPlayVideo.getVideoUrl());
		ErrorReport errorReport = ErrorReportUtil.getErrorReportBaseEntity(mContext);
		errorReport = ErrorReportUtil.getErrorReportEntity(errorReport, mPlayVideo, mCurrentVideoSegIndex, network_state, vstoreType, errHappenCount, what, extra);
		// doError saves the record just before reporting, so this is the position where the
		// failure happened.
		errorReport.setErrHappenPosition(getPlayTimeRecord());
		//获取文件大小
		if(isNetworkVideoURL(mPlayVideo.getVideoUrl())){
			System.out.println("NewPlayPageFragment.postErrorReport() getDuration() : "+getDuration());
			errorReport.setLocalFileSizeDesc(CommonUtil.toTime(mDuration));
			
		}else{ //本地文件
			try {
				File file = new File(mPlayVideo.getVideoUrl());
				if(file.exists()){
					errorReport.setLocalFileSizeDesc(StringUtils.getSizeDesc(file.length()));
				}else{
					errorReport.setLocalFileSizeDesc("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorReport.setLocalFileSizeDesc("0");
			}
		}
		
		System.out.println("NewPlayPageFragment.postErrorReport() : "+errorReport.toString());
		// Parameters are built on the calling thread; the POST runs on a new thread, and its
		// result is only logged.
		final List<NameValuePair> params = ErrorReportUtil.createUrlEncodedFormEntity(errorReport);
		
		Thread repThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "ErrorReportUtil.ERR_REP_URL:"+ErrorReportUtil.ERR_REP_URL);
				String result = HttpUtils.executePostSteadily(ErrorReportUtil.ERR_REP_URL, params);
				Log.i(TAG, "result:"+result);
			}
		});
		repThread.start();
		
	}
	
	  /**
	   * Sends one play record as a JSON array under "view_recs", together with "member_id",
	   * through a 15 s POST.
	   */
	  private class PostPlayRecordAsyncTask extends AsyncTask {
	        
	        private PlayVideo playVideo;
	        private String goUrl;
	        private int currentPosition;
			private String userId;
	        
	        private PostPlayRecordAsyncTask(PlayVideo playVideo, int currentPosition, String goUrl, String userId) {
	            super();
	            this.playVideo = playVideo;
	            this.currentPosition = currentPosition;
	            this.goUrl = goUrl;
	            this.userId = userId;
	        }

			@Override
			protected Object doInBackground(Object... params) {
	        	JSONObject data = new JSONObject();
				try {
					try {
						// The subject is URL-encoded as UTF-8, and the raw subject is used if
						// encoding fails.
						data.put("Subject", URLEncoder.encode(playVideo.getSubject(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						data.put("Subject", playVideo.getSubject());
					}
					data.put("totaltime", Integer.valueOf(playVideo.getDuration()));
					data.put("id", Integer.valueOf(playVideo.getVid()));
					data.put("dateline", System.currentTimeMillis());
					// Milliseconds become whole seconds: 125900 gives 125.
					data.put("playtime", currentPosition / 1000);//ms
					data.put("go_url", goUrl);
					data.put("from", "android pad");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If a put throws, the object is still sent with whatever fields were added before
				// the failure.
				JSONArray datas = new JSONArray();
				datas.put(data);
				Map<String, String> httpParams = new HashMap<String, String>();
				httpParams.put("member_id", userId);
				String value = datas.toString();
				httpParams.put("view_recs", value);
	        	
	        	  DebugLog.i("API_SUBMIT_PLAYRECORD", userId);
	        	  DebugLog.i("API_SUBMIT_PLAYRECORD", value);
	        	  try {
					ResultData resultData = NetworkUtil.doPostCode(mContext, "", httpParams, 15000, 15000, false);
					// Success means HTTP 200 with body "1". Every outcome, including an
					// IOException, is only logged, and the task returns null.
					if(resultData.statusCode== HttpURLConnection.HTTP_OK){
						if("1".equals(resultData.data)){
							   DebugLog.i("SubmitPlayRecord", "submit play record successfully");
						}else{
							DebugLog.i("SubmitPlayRecord", "failed to submit play record");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

	        
	    }
}
