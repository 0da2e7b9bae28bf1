/*
 * Hosts the play page. It reads channelId and flvid from the launching intent, places
 * NewPlayPageFragment with the same extras into center_layout and registers it as the inherited
 * mSimplePlayerFragment. The overridden callbacks update page state; updateControlDatas resets the
 * page counter and takes the new video's id. Background results reach the UI through mHandler,
 * which initHandler creates in onCreate before any task can post to it.
 */
package com.duowan.lolvideo.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.bean.BaseVideo;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayPageFragment;

import java.util.List;

public class NewPlayPageActivity extends InnerPlayerActivity implements
		NewPlayPageFragment.NewPlayPageFragmentListener, View.OnClickListener {

	private final static String TAG = NewPlayPageActivity.class.getSimpleName();

	private String mChannelId;

	private NewPlayPageFragment mNewPlayPageFragment;
	
	private BaseVideo mVideo;

	/**
	 * Message codes for mHandler. Only UPDATE_CONTROL_DATAS has a case; the others fall to default
	 * and are ignored.
	 */
	private final int UPDATE_CONTROL_DATAS = 0x01;
	private final int GET_COMMENTS = 0x02;
	private final int GET_VIDEOS = 0x03;
	private final int ADD_COMMENT = 0x04;

	/** 是否为频道视频（默认为false） */
	private boolean isChannel = false;
	/** 评论数 */
	private int mCommentCount;
	/** 页数 */
	private int mPage;

	private String mFlvid;

	/** 当前视频在video列表中位置 */
	private int mCurrentVideoPosition;
	/** video列表内容 */
	private List<BaseVideo> mVideos;

	/** 写评论的展示控件 */
	private EditText mCommentET;
	private Button mCommentSubmitBtn;
	private TextView mCommentLabel;
	private TextView mVideosLabel;
	private TextView mIntroduceTv;
	private TextView mLikeTimeTv;
	private TextView mIntroduceLable;
	private ViewSwitcher mCommentVS;
	
	private Handler mHandler;
	private boolean isCommentLabelShown = true;

	private boolean isNextVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mChannelId = intent.getStringExtra("channelId");
		mFlvid = intent.getStringExtra("flvid");
		DebugLog.i(TAG, "flvid : onCreate " + mFlvid);

		mNewPlayPageFragment = new NewPlayPageFragment();

		Bundle bundle = intent.getExtras();
		DebugLog.i(TAG, "bundle : " + bundle);
		// The whole extras bundle goes to the fragment, so it sees channelId, flvid and any other
		// extras.
		mNewPlayPageFragment.setArguments(bundle);

		getSupportFragmentManager().beginTransaction()
				.add(R.id.center_layout, mNewPlayPageFragment).commit();
		// Code in the base activity that uses mSimplePlayerFragment now acts on this fragment.
		mSimplePlayerFragment = mNewPlayPageFragment;
		initHandler();
		// Channel videos are fetched only when no flvid came in (null or empty) and a non-empty
		// channelId did. For example, channelId "5" with no flvid takes this path, while any
		// non-empty flvid skips it.
		if ((mFlvid == null || mFlvid.equals("")) && mChannelId != null && !mChannelId.equals("")) {
			getChannelVideos();
		}

	}

	private void getChannelVideos() {
		
		
	}

	

	@Override
	public void fullScreenClick(boolean isFullScreen) {
		super.fullScreenClick(isFullScreen);

	}

	

	

	

	

	

	/** 得到平台的标识 */
	private String getPlatfrom(String type) {
		// Returns null for any type other than the four listed. type itself must not be null,
		// since equals is called on it.
		String platfrom = null;
		if (type.equals("web")) {
			platfrom = "dw";
		} else if (type.equals("sina")) {
			platfrom = "新浪微博";
		} else if (type.equals("tqq")) {
			platfrom = "腾讯微博";
		} else if (type.equals("web3g")) {
			platfrom = "dw网触屏版";
		}
		return platfrom;
	}

	

	@Override
	public void updateControlDatas(PlayVideo videoBean) {
	
		DebugLog.i(TAG, "getVideoUrl = " + videoBean.getVideoUrl());
		// Sets the inherited initVideoSuccess flag and restarts paging at 0 for the newly loaded
		// video, whose vid replaces mFlvid.
		initVideoSuccess = true;
		mPage = 0;
		mFlvid = videoBean.getVid();
		DebugLog.i(TAG, "mCurrentVideoPosition = " + mCurrentVideoPosition);
	}

	@Override
	public String getNextVideoId() {
		return null;
	}

	private void getVideoInfo(){
		
	// doInBackground runs off the main thread. onPostExecute runs on the main thread and hands the
	// result to mHandler, so initHandler must have run before execute.
	AsyncTask<Object, Void, Object> getVideoInfoTask = new AsyncTask<Object, Void, Object>() {
	
	 @Override 
	 protected Object doInBackground(Object... params) {
	 return new BaseVideo(); }
	
	  @Override protected void onPostExecute(Object result) {
	  mHandler.sendMessage(mHandler.obtainMessage(UPDATE_CONTROL_DATAS,result));
	  } }; getVideoInfoTask.execute();
	  }
	 
	
	/**
	 * Creates mHandler bound to the calling thread's looper. Since it is called from onCreate,
	 * messages are handled on the main thread.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				

				case UPDATE_CONTROL_DATAS:
					// msg.obj must be a BaseVideo here, or the cast fails; the video info task
					// posts one.
					mVideo = (BaseVideo) msg.obj;
					mVideo.getTimes();
					break;

				
				
				default:
					break;
				}
			}
		};
	}

	
	@Override
	public void startLoadPlayVideoForMediaPlayer() {
		// Loading is delegated to the fragment created in onCreate, so this must not be called
		// before onCreate has run.
		mNewPlayPageFragment.loadPlayVideoForMediaPlayer();
	}
	@Override
	public void doLoginSuccess() {
		
	}
}
