/*
 * Plays one Letv video full screen. onCreate sets up the widgets, the surface and a DwMediaPlayer,
 * then asks LetvAPI for the play URL. Once the URL arrives, it is wrapped in a Video and a
 * VideoData, given to the player, and PLAY_START is sent. Traffic is split between two handlers:
 * mPlayHandler turns buttons, the seek bar, retry and lifecycle pauses into player calls, and
 * mHandler takes the player's events and updates the seek bar, time text, title, loading state and
 * retry view. Taps on the surface toggle the controller bars, and horizontal flings seek.
 */
package com.duowan.lolvideo.ov.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.letvapi.LetvAPI;
import com.duowan.lolvideo.ov.adapter.SegSpinnerAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoData;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.braroto.LetvVideo;
import com.umeng.analytics.MobclickAgent;

public class PlayActivity extends XActivity implements
		GestureDetector.OnGestureListener{

	/**
	 * Starts false whatever the layout shows. hide and show keep it in step with the two
	 * controller bars, and onShowPress reads it to decide which one to call.
	 */
	private boolean isControllerShowing;

	private GestureDetector gestureDetector;

	/**
	 * Null before initDwMediaPlayer, when the network check fails, and after onDestroy. Every
	 * mPlayHandler case checks it for that reason.
	 */
	private DwMediaPlayer mediaPlayer;
	private Video video;
	private VideoData videoData;
	
	private SeekBar soundSeekbar;
	private SeekBar playSeekbar;
	private View backBtn;
	private View shareView;
	private View favorView;
	
	private TextView timeText;
	private CheckBox playPause;
	private View forward;
	private View back;
	private View controlViewTop;
	private View controlView;
	private SurfaceView surfaceView;
	private TextView playTitle;
	private View retryView;
	private View videoSegSelBtn;
	
	private Display display;

	/**
	 * Given to the player in initDwMediaPlayer. Each event's what is matched against a
	 * DwMediaPlayer constant, and its payload is read from the message Bundle under fixed keys
	 * such as "percent", "timeText" and "title".
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println("---------- msg.what : " + msg.what);
			if (msg.what == DwMediaPlayer.BUFFER_UPDATE) {
				playSeekbar
						.setSecondaryProgress(msg.getData().getInt("percent"));
			} 
			else if (msg.what == DwMediaPlayer.PLAY_COMPLETE) {
                // At the end of the last segment the screen toasts and closes itself; otherwise
                // the player moves on to the next segment.
                if(mediaPlayer.isLastVideo() ){
                    Toast.makeText(PlayActivity.this, "播放完毕！", Toast.LENGTH_SHORT).show();
                    PlayActivity.this.finish();
                    return;
                }
                mediaPlayer.startNext();
            } 
			else if (msg.what == DwMediaPlayer.SEEK_COMPLETE) { 
				timeText.setText(msg.getData().getString("timeText"));
			}
			else if(msg.what == DwMediaPlayer.PREPARED){
				loaded();
			}
			else if(msg.what==DwMediaPlayer.CAN_PLAY){
				// A playable state also clears the retry view that an earlier PLAY_ERROR may have
				// shown.
				loaded();
				retryView.setVisibility(View.GONE);
			}
			else if (msg.what == DwMediaPlayer.REFRESH_PLAY_PROGRESS) {
				timeText.setText(msg.getData().getString("timeText"));
				playSeekbar.setProgress(msg.getData().getInt("percent"));                   
				playPause       
						.setChecked(msg.getData().getBoolean("isPlay"));              
			} else if (msg.what == DwMediaPlayer.REFRESH_VIDEO_BASE) {
				playTitle.setText(msg.getData().getString("title"));
			} else if (msg.what == DwMediaPlayer.PLAY_ERROR) {
				loaded();
				showToast(msg.getData().getString("text"),Toast.LENGTH_LONG);
				// Showing the retry view lets the user send PLAY_RESTART through the listener set
				// in retrySet.
				retryView.setVisibility(SurfaceView.VISIBLE);
			}else if (msg.what == DwMediaPlayer.PLAY_DATA_LOADING) {
				setLoadingText(msg.getData().getString("loadingText"));
				loading();
			}
		};
	};

	/**
	 * Every user and lifecycle command goes through this handler, so it reaches the player on the
	 * main thread after the current event returns. A message still queued after onDestroy finds
	 * mediaPlayer null and is dropped.
	 */
	Handler mPlayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println("PlayActivity.handleMessage() msg.what : " + msg.what);
			switch (msg.what) {
			case DwMediaPlayer.PLAY_START:
				if (mediaPlayer != null)
					mediaPlayer.start();
				break;
			case DwMediaPlayer.PLAY_RESTART:
				if (mediaPlayer != null)
					mediaPlayer.restart();
				break;
			case DwMediaPlayer.PLAY_PAUSE:
				if (mediaPlayer != null)
					mediaPlayer.pause();
				break;
			case DwMediaPlayer.PLAY_RESUME:
				if (mediaPlayer != null) {
					mediaPlayer.play();
				}
				break;
			case DwMediaPlayer.PLAY_FASTVIEW:
				if (mediaPlayer != null) {
					mediaPlayer.forwardOrBack(true);
				}
				break;
			case DwMediaPlayer.PLAY_PREVIEW:
				if (mediaPlayer != null) {
					mediaPlayer.forwardOrBack(false);
				}
				break;
			case DwMediaPlayer.PLAY_SEEKTO:
				if (mediaPlayer != null) {
					// arg1 carries the seek bar progress set in onStopTrackingTouch.
					mediaPlayer.seekTo(msg.arg1);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_player);
		// Without a network, onCreate stops after the layout, so no widget field or player is set.
		// Later PLAY_PAUSE messages from onPause and onStop then hit the null check in
		// mPlayHandler.
		if (!checkNetwork()) {
			return;
		}
		initBaseWidget();
		initSurfaceView();
		initDwMediaPlayer();
		
		getMediaPlayUrl();
	}
	
	private void getMediaPlayUrl(){
		// The starting intent must carry a "playVideo" parcelable; getExtras() returns null for an
		// intent without extras.
		LetvVideo playVideo = getIntent().getExtras().getParcelable("playVideo");		
		
		getVideoBeanByVU(playVideo);
	}
	
	private void initDwMediaPlayer(){
		mediaPlayer = new DwMediaPlayer(this);
		mediaPlayer.setHandler(mHandler);
	}
	
	
	public final void getVideoBeanByVU(final LetvVideo playVideo) {
		DebugLog.i("LETV", "-------getVideoBeanByVU-------");
		// A Handler built with no looper binds to the calling thread's looper, which is the main
		// thread when called from onCreate. That lets the result branch touch views directly.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LetvAPI.PLAYER_GETURL_SUCCESS:
					// success
					String playUrl = msg.obj.toString();

					video = new Video();
					String[] urls = { playUrl };
					video.url = urls;
					
					video.picUrl = playVideo.getImage();
					// pageUrl takes the image URL as well, not a separate page address.
					video.pageUrl = playVideo.getImage();
					video.title = playVideo.getVideoName(); 
					
					initViewData();
					playTitle.setText(video.title);
					// Playback starts only when VideoData reports a current segment and the
					// screen still has its player (onDestroy releases it). On failure the user
					// only gets a toast, and no retry view is shown.
					if (mediaPlayer != null && videoData.getCurrentSegVideo() != null) {
						mediaPlayer.dataPrepare(videoData);
						setVideoSegBtnVisible();
						mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_START); 
					} 
					break;

				default:
					// Any result other than success counts as failure.
					Toast.makeText(PlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		LetvAPI.getVideoPlayUrlByVU(playVideo,handler);
	}

	public void initViewData(){
		initVideo();
	}
	
	public void initSurfaceView() {
		// The surface lifecycle is handed to DwMediaPlayer's callback, and the screen stays on
		// while the surface is shown.
		surfaceView.getHolder().addCallback(new DwMediaPlayer.SurfaceCallback());
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true); 
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override  
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// The detector is created after the touch listener that uses it, which works because no
		// touch can arrive while onCreate is still running.
		gestureDetector = new GestureDetector(null, this);
		display = getWindowManager().getDefaultDisplay();
	}
	
	
	public void initVideoSegBtn(){
		videoSegSelBtn = findViewById(R.id.video_seg_sel);
		videoSegSelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				segSelect();
			}
		});
	}
	
	/**
	 * The button is hidden when the player's VideoData has a null or empty segment list, and shown
	 * in every other case, including when mediaPlayer is null.
	 */
	public void setVideoSegBtnVisible(){
		if(mediaPlayer!=null && (mediaPlayer.getVideoData().getVideoSegs()==null
								 || mediaPlayer.getVideoData().getVideoSegs().isEmpty())) {
			videoSegSelBtn.setVisibility(View.GONE);
		}
		else{
			videoSegSelBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void segSelect(){
		
		// Uses the button's measured width, which exists once the layout has run, before any click
		// can happen.
		int relaViewWidth = videoSegSelBtn.getMeasuredWidth();
		SegSpinnerAdapter segSpinnerAdapter = new SegSpinnerAdapter(this);
	    @SuppressWarnings("deprecation")
		final Dialog dialog = new Dialog(this);
	    View contentView = getLayoutInflater().inflate(
	                R.layout.ov_video_seg, null, false);
	    dialog.setContentView(contentView);
	    dialog.setCancelable(true);
	    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
	    // The dialog is 2.5 times the button's width and 80% of the display's height, e.g. a
	    // button 80 px wide on a 1280 px tall display gives 200 by 1024.
	    lp.width = relaViewWidth * 5/2;
	    lp.height = display.getHeight() * 8/10;
	    lp.alpha = 0.8f;
	    int [] location = new int[2];
	    videoSegSelBtn.getLocationOnScreen(location);
	    // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges. Example:
	    // on a display 1280 px wide with the button's left edge at 1200, x = 80, so the dialog's
	    // right edge meets the button's left edge; y works the same way against the button's top.
	    lp.x = display.getWidth() - location[0];
	    lp.y = display.getHeight() - location[1];
	    ListView videoSegLv = (ListView)contentView.findViewById(R.id.videoSegLv);
	    videoSegLv.setAdapter(segSpinnerAdapter);
	    videoSegLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(PlayActivity.this,"PLAY_CLICK_SEG_PLAY");
				// The list position is passed straight to startSeg as the segment index.
				mediaPlayer.startSeg(position);
				dialog.hide();
				dialog.dismiss();
			}
		});
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	    dialog.show();
	}
	
	/**
	 * Clicking the retry view hides it and asks the player to restart the current video.
	 */
	public void retrySet() {
		retryView = findViewById(R.id.retry);
		retryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				try {
					mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_RESTART);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initVideo() {
		videoData = new VideoData();
		videoData.setVideo(video);
		videoData.setImg(video.picUrl);
		videoData.setTitle(video.title);
		videoData.setPageUrl(video.pageUrl);
		// Only a non-empty url array becomes the segment list; on this screen it always holds one
		// URL.
		if(video.url!=null && video.url.length>0){
			videoData.setSegVideos(video.url);
		}
	}

	private void initBaseWidget() {
		playTitle = (TextView) findViewById(R.id.play_title);
		controlViewTop = findViewById(R.id.play_controller_top);
		controlView = findViewById(R.id.play_controller_bottom);
		surfaceView = (SurfaceView) findViewById(R.id.playView);
		playPause = (CheckBox) findViewById(R.id.play_pause);
		forward = findViewById(R.id.play_right);
		back = findViewById(R.id.play_left);
		playSeekbar = (SeekBar) findViewById(R.id.play_seekbar);
		timeText = (TextView) findViewById(R.id.play_time);
		favorView = findViewById(R.id.favor);
		backBtn = findViewById(R.id.back);
		retryView = findViewById(R.id.retry);
		shareView = findViewById(R.id.share);

		// Focus goes to the bottom controller, and its children take it before the bar itself
		// does.
		controlView.setFocusable(true);
		controlView.setFocusableInTouchMode(true);
		((ViewGroup) controlView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		controlView.requestFocus();

		// video is still null at this point; the title is set once the play URL is found.
		if (video != null)
			playTitle.setText(video.title);

		// The time reads zero over zero until the first REFRESH_PLAY_PROGRESS event.
		timeText.setText(StringUtils.getTimeStr(0) + " / "
				+ StringUtils.getTimeStr(0));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		playPause
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked state means playing. Message 6 sets the checkbox
						// programmatically, which fires this listener again and re-sends resume or
						// pause.
						if (playPause.isChecked()) {
			                mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_RESUME);
						} else {
			                mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_PAUSE);
						}
					}
				});

		
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_FASTVIEW);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_PREVIEW);
			}
		});
		
		playSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// A seek is sent only when the user lets go, not while dragging. The
						// progress is on the same scale as the "percent" values the player
						// reports.
						Message seekBarMsg = mPlayHandler.obtainMessage();
						seekBarMsg.what = DwMediaPlayer.PLAY_SEEKTO;
						seekBarMsg.arg1 = seekBar.getProgress();
						mPlayHandler.sendMessage(seekBarMsg);
					}
				});
		
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share view only pauses playback.
				mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_PAUSE);
			}
		});

        initVideoSegBtn();
        
		retrySet();
	}

	/**
	 * hide and show change both controller bars together and update isControllerShowing.
	 */
	public void hide() {
		controlViewTop.setVisibility(View.GONE);
		controlView.setVisibility(View.GONE);
		isControllerShowing = false;
	}

	public void show() {
		controlView.setVisibility(View.VISIBLE);
		controlViewTop.setVisibility(View.VISIBLE);
		isControllerShowing = true;
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Nulling the field after release makes later mPlayHandler messages skip the player.
		mediaPlayer = null;
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("===onDown");
		// The down is taken, so the moves and the up of a fling reach the detector too.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("===onShowPress");
		// A press toggles the controller bars.
		if (isControllerShowing) {
			hide();
		} else {
			show();
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("===onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("===onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("===onFling");
		// A positive fliX means the finger moved left. Example: on a 1280 px wide display, a fling
		// from x 800 to x 480 gives fliX 320, so playBack(25), i.e. a quarter of the width. Moves
		// within 10 px are ignored.
		float fliX = e1.getX() - e2.getX();
		float fliY = e1.getY() - e2.getY();

		int totalLen = display.getWidth();
		if (fliX > 10) {// back;
			mediaPlayer.playBack((int) (fliX * 100 / totalLen));
		} else if (fliX < -10) {// forward;
			mediaPlayer.playForward((int) (fliX * 100 / totalLen * -1));
		}
		return false;
	}
	
	@Override
	public void onRestart(){         

		try{
			// PLAY_RESTART is sent on restart only on platform versions below Honeycomb.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_RESTART);
			}
		}catch(Exception e){          
			Log.d("on...","onStart error");    
		}         
		super.onRestart();  
	}  

	@Override
	public void onResume(){         
		MobclickAgent.onResume(this);
		super.onResume();  
	}  

	@Override
	public void onPause(){         
		try{
			// Playback pauses on onPause; onStop sends the pause again.
			mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_PAUSE);
		} catch(Exception e) {
			Log.d("on...","pause error");
		}   
		MobclickAgent.onPause(this);
		super.onPause();
	}   

	@Override
	protected void onStop(){       
		try{
			mPlayHandler.sendEmptyMessage(DwMediaPlayer.PLAY_PAUSE);
		}catch(Exception e){          
			Log.d("on...","stop error");    
		}     
		super.onStop();  
	}     
}
