/*
 * Plays one cloud video full screen in landscape, picked by the videoUnique intent extra. onStart
 * asks the play server for the video's info on a separate thread. On success it decodes the Base64
 * main_url of the default format and starts the VideoView with it, seeking to any saved position.
 * onPause saves the position and stops playback, and onResume restarts in place only when onStart
 * has not already used that position.
 */
package com.braroto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Map;

import org.json.JSONObject;

/**
 * 乐视云点播播放Activity
 * 
 */
public class LetvVideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private String videoUnique;
	private VideoView videoView;
	/**
	 * Position saved by onPause, or -1 when none is pending; onStart and onResume each clear it
	 * after using it, so only one of them seeks.
	 */
	private int mPositionWhenPaused = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainView = new LinearLayout(this);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setGravity(Gravity.CENTER);

		videoView = new VideoView(this);
		mainView.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		setContentView(mainView);

		videoView.setMediaController(new MediaController(this));

		// 获取videoUnique
		videoUnique = getIntent().getExtras().getString("videoUnique");
	}

	/**
	 * 出错处理。
	 */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning false reports the error as not handled by this listener.
		return false;
	}

	/**
	 * 播完关闭
	 */
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

		Map<String, String> params = LetvSign.playerCommonParams();
		params.put("vu", videoUnique);
		// 回到前台时重新取地址，停止前的位置在设好地址后再定位
		final int position = mPositionWhenPaused;
		mPositionWhenPaused = -1;

		LetvResultHandler resultHandler = new LetvResultHandler() {
			@Override
			public void onSuccess() {
				if (object instanceof JSONObject) {
					String play_url = null;
					try {
						JSONObject video_info = ((JSONObject) object).getJSONObject("video_info");
						String default_play = video_info.getString("default_play");

						JSONObject media = video_info.getJSONObject("media");
						JSONObject play = media.getJSONObject(default_play);
						JSONObject play_url_json = play.getJSONObject("play_url");
						String main_url = play_url_json.getString("main_url");

						// Decoding the Base64 main_url and reading the bytes as UTF-8 gives the
						// play URL; a missing key or bad encoding leaves play_url null and shows
						// the toast.
						byte[] bytes = Base64.decode(main_url, Base64.DEFAULT);
						play_url = new String(bytes, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i("LETV", "play_url=" + play_url);

					if (play_url == null) {
						Toast.makeText(LetvVideoPlayer.this.getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
					} else {
						videoView.setOnErrorListener(LetvVideoPlayer.this);
						videoView.setOnCompletionListener(LetvVideoPlayer.this);
						videoView.setVideoURI(Uri.parse(play_url));
						// A value of 0 or more is a position saved by onPause, and it is applied
						// only after the new URI is set.
						if (position >= 0) {
							videoView.seekTo(position);
						}
						videoView.requestFocus();
						videoView.start();
					}
				}
			}

			@Override
			public void onFailure() {
				// A failed info request closes the player instead of showing an empty screen.
				LetvVideoPlayer.this.finish();
			}

		};

		LetvHttpRequest runnable = new LetvHttpRequest(LetvConstant.PLAY_SERVER_URL, params, resultHandler);
		// The request runs on its own thread, and resultHandler decides what is done with the
		// result.
		new Thread(runnable).start();
	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback releases the player, because afterwards there
		// is no playback left to ask.
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.stopPlayback();
		Log.d("LETV", "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
		Log.d("LETV", "OnStop: getDuration = " + videoView.getDuration());

		super.onPause();
	}

	@Override
	public void onResume() {
		if (mPositionWhenPaused >= 0) {
			// 只暂停未停止（如被对话框遮住）：重新打开已释放的播放器
			videoView.resume();
			videoView.seekTo(mPositionWhenPaused);
			videoView.start();
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}
}
