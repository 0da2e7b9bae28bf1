/*
 * Plays one fixed network stream on a SurfaceView with the stock MediaController. onCreate wires
 * the surface callback, builds the player with its source and a control adapter, then calls the
 * synchronous prepare on a background executor. The prepared listener starts playback, and
 * surfaceCreated attaches the display. Tapping the surface toggles the controller, and onDestroy
 * releases the player.
 */
package com.duowan.lolvideo.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.adapter.MyMediaPlayer;
import com.duowan.lolvideo.util.ExecuteUtils;

import java.io.IOException;

public class Play2Activity extends XActivity {

	private MediaController mc;

	private MediaController.MediaPlayerControl mediaPlayerControl;
	
	private SurfaceView surfaceView;
	private MyMediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		surfaceView = (SurfaceView) findViewById(R.id.playView);
		// The push-buffer type lets MediaPlayer draw into this surface on older Android releases;
		// newer releases set it themselves.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mc is assigned later in onCreate, but taps only arrive after onCreate returns,
				// so it is set by then.
				if(mc.isShown()){
					mc.hide();
				}else{
					mc.show();
				}
			}
		});
		
		mc = new MediaController(this);
		mc.setAnchorView(surfaceView);
		initMediaPlayer();
		mc.setEnabled(true);
		start();
	}
	
	private void initMediaPlayer() {
		mediaPlayer = new MyMediaPlayer(this);
		mediaPlayer.setOnPreparedListener(new PrepareListener(0));
		try {
			// A failure here is only printed; the later prepare then throws as well, and that is
			// also only printed.
			mediaPlayer.setDataSource("http://f.youku.com/player/getFlvPath/sid/1372952973552000010475334_00/st/flv/fileid/03000213005122BC615376055EEB3E8585BD2B-F1A6-6F7F-3E59-56BCB82B0546?K=f00735b45ed38e8e24117527");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Adapter the MediaController calls back into. Each query forwards to mediaPlayer, and
		// pause and seeking in both directions are always offered.
		mediaPlayerControl = new MediaController.MediaPlayerControl() {
			@Override
			public void start() {
				mediaPlayer.start();
			}

			@Override
			public void pause() {
				mediaPlayer.pause();
			}

			@Override
			public int getDuration() {
				return mediaPlayer.getDuration();
			}

			@Override
			public int getCurrentPosition() {
				return mediaPlayer.getCurrentPosition();
			}

			@Override
			public void seekTo(int pos) {
				mediaPlayer.seekTo(pos);
			}

			@Override
			public boolean isPlaying() {
				return mediaPlayer.isPlaying();
			}

			@Override
			public int getBufferPercentage() {
				return mediaPlayer.getBufferingPercent();
			}

			@Override
			public boolean canPause() {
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
			// Having no @Override lets this compile whether or not the platform's
			// MediaPlayerControl declares getAudioSessionId.
			public int getAudioSessionId() {
				return mediaPlayer.getAudioSessionId();
			}
		};
		mc.setMediaPlayer(mediaPlayerControl);
	}

	/**
	 * 实现一个OnPrepareLister接口,当媒体文件准备完毕的时候回调
	 */
	private final class PrepareListener implements MediaPlayer.OnPreparedListener {
		private int postion;

		public PrepareListener(int postion) {
		}

		public void onPrepared(MediaPlayer mp) {
			// 准备完毕后开始播放
			mediaPlayer.start();
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Video output appears only after this attaches the newly created surface to the
			// player.
			mediaPlayer.setDisplay(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	private void start() {
		ExecuteUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// prepare blocks until the stream can play, which is why it runs on the
					// executor. Success triggers PrepareListener.onPrepared.
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void updateProgressSecondaryBar(){
		
	}
	@Override
	protected void onDestroy() {
		// After release the player must not be used again, so the reference is dropped.
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}
}
