/*
 * Defines integer codes for media player states, separate codes for player events and control-bar
 * messages, and an enum that pairs each player lifecycle stage with its own number. The file only
 * declares these values and holds no state or behavior.
 */
package com.duowan.lolvideo.player;

public class MyMediaPlayerState {

	/**
	 * State codes run from -1 to 11. Their values overlap the event codes below: for example, 0 is
	 * both STATE_IDLE and PLAYER_INITIALIZED. A bare int therefore doesn't say which set it
	 * belongs to.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_SUSPEND = 6;
	public static final int STATE_RESUME = 7;
	public static final int STATE_SUSPEND_UNSUPPORTED = 8;
	public static final int STATE_STOP = 9;
	public static final int STATE_BUFFERING = 10;
	public static final int STATE_BUFFERED = 11;

	public static final int PLAYER_INITIALIZED = 0;
	public static final int PLAYER_PREPARED = 1;
	public static final int PLAYER_PROGRESS_UPDATE = 2;
	public static final int PLAYER_BUFFERING_UPDATE = 3;
	public static final int PLAYER_INFO = 4;
	public static final int PLAYER_COMPLETION = 5;
	public static final int PLAYER_ERROR = 7;
	public static final int CONTROL_BAR_SHOW = 8;

	public static final int CONTROL_BAR_HIDE = 9;

	public static final int CLEAR_PLAYER_DATA = 10;

	public enum MediaPlayerState {
		/**
		 * Enum numbers don't match the STATE_ codes for the same stage. For example, Stopped is 5
		 * while STATE_STOP is 9, so the two can't be compared directly.
		 */
		Idle(0), Initialized(1), Prepared(2), Started(3), Paused(4), Stopped(
				5), PlaybackCompleted(6), Error(7);
		int mediaPlayerState;

		public int getMediaPlayerState() {
			return mediaPlayerState;
		}

		MediaPlayerState(int state) {
			mediaPlayerState = state;
		}
	}
}
