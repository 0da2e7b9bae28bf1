/*
 * Plays a video's segments with the Baidu engine by filling in the hooks of BT5VideoViewActivity.
 * The current segment's resume point is saved on an error or a network loss, cleared on normal
 * completion and restored after prepare. Normal completion moves to the next segment or shows the
 * centre play button. The first error at a new position reloads the segment. Each error is
 * reported to the server in the background, with the network type, local or online source, and
 * position.
 */
package com.duowan.lolvideo.bt5playengine;

import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.bean.PlayVideo;
import com.duowan.lolvideo.ov.domain.ErrorReport;
import com.duowan.lolvideo.ov.domain.VideoRecord;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ErrorReportUtil;
import com.duowan.lolvideo.ov.util.HttpUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.ui.nv.fragment.VideoSeg;
import com.duowan.lolvideo.utils.CommonUtil;

import java.io.File;
import java.util.List;

/**
 * 百度T5引擎播放页，处理与NewPlayPageFragment一致：记录续播点、分段连播、出错重试一次并上报
 */
public class BT5MediaPlayerActivity extends BT5VideoViewActivity {
	private static final String TAG = BT5MediaPlayerActivity.class.getSimpleName();

	/**
	 * 点击屏幕显示或隐藏控制栏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-up event toggles the panel and is consumed; every other action gets the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			toggleControlPanel();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int getPlayTimeRecord() {
		// The record is looked up by the current segment's key. When there is no record, the
		// position is 0, and doPrepared takes 0 to mean start from the beginning.
		VideoRecord videoRecord = VideoProvider.queryPlayVideoRecord(getResumeVideoSegRecordPointKey());
		return videoRecord != null ? videoRecord.getLastPlayPosition() : 0;
	}

	@Override
	protected void doClearPlayerRecord(boolean isCurrent, boolean isFull) {
		// Both flags are ignored; only the current segment's record is cleared.
		clearPlayCurrentSegRecord();
	}

	@Override
	protected void doSavePlayerRecord(boolean isCurrent, boolean isFull) {
		if (canSavePlayCurrentSegRecord()) {
			savePlayCurrentSegRecord();
		}
	}

	@Override
	protected void doPrepared() {
		// A successful prepare resets the error counter, so a later error at a new point can again
		// trigger one automatic reload.
		clearErrorHappenCounts();
		// 之前的退出/选段停止已经处理完，之后的播放结束都是正常结束
		completionPlayType = PLAYER_COMPLETIONTYPE.STOP_NORMAL;
		// For example, a saved 95000 ms seeks to 95 s. Any non-zero value under 1000 ms seeks to
		// 0.
		int initTime = getPlayTimeRecord();
		if (initTime != 0) {
			initMediaPlayerPosition(initTime / 1000);// 记录以毫秒计，引擎以秒计
		}
	}

	@Override
	protected void doProgressUpdate() {
	}

	@Override
	protected void doCompletion(BVideoView videoPlayer) {
		DebugLog.e(TAG, "---doCompletion---");
		// The record is cleared before the index moves on, because its key comes from the current
		// segment. The player and error state are reset so that the next segment starts clean.
		doClearPlayerRecord(true, true);
		clearPlayerControllerSatesForCompleted();
		clearErrorHappenParams();
		if (hasNextVideo()) {
			setNextVideoCurrentVideoSegIndex();
			setCurrentVideoSeg();
			loadPlayVideoForMediaPlayer();
		} else {
			showCenterPlayBtn();
		}
	}

	/**
	 * 只有正常播放结束才接着播下一段；退出和选段引起的停止不处理
	 */
	@Override
	protected void doCompletion(BVideoView videoPlayer, PLAYER_COMPLETIONTYPE completionPlayType) {
		if (completionPlayType == PLAYER_COMPLETIONTYPE.STOP_NORMAL) {
			doCompletion(videoPlayer);
		}
	}

	/**
	 * 第一次出错且出错点与上次重试点不同时自动重新加载一次，否则交给默认的出错提示
	 */
	@Override
	protected boolean doError(BVideoView videoPlayer, int what, int extra) {
		DebugLog.d(TAG, "----doError---");
		// The position is saved first, so the getPlayTimeRecord call below returns the point where
		// this error happened.
		doSavePlayerRecord(true, true);
		doCountErrorHappenCounts();
		int recordPoint = getPlayTimeRecord();
		// Example: a first error at 30000 ms, with a last retry point of 0, reloads the segment
		// and remembers 30000. A second error, or a first error at the same saved point, reports
		// count 2 and returns false so the default error prompt is shown.
		if (mErrHappenCounts == 1 && getErrHappenPoint() != recordPoint) {
			Toast.makeText(mContext, "播放出错，自动重新加载一次", Toast.LENGTH_SHORT).show();
			setErrHappenPoint(recordPoint);
			postErrorReport(1, what, extra);
			loadPlayVideoForMediaPlayer();
			return true;
		} else {
			Log.i(TAG, "----doError(重复出错)---");
			postErrorReport(2, what, extra);
			return false;
		}
	}

	@Override
	protected void doInfo(BVideoView videoPlayer) {
		DebugLog.d(TAG, "----doInfo---");
	}

	@Override
	protected void doNoNetworkPause(int currentPlayState) {
		doSavePlayerRecord(true, true);
	}

	@Override
	protected void postErrorReport(int errHappenCount, int what, int extra) {
		// network_state is 1 for Wi-Fi, 2 when the 3G flag is set, and 0 otherwise. Wi-Fi wins
		// when both flags are set.
		int network_state = 0;
		if (ListenNetStateService.isWifiConnected) {
			network_state = 1;
		} else if (ListenNetStateService.is3GConnected) {
			network_state = 2;
		}
		VideoSeg seg = getCurrentVideoSeg();
		PlayVideo playVideo = new PlayVideo();
		// Without a current segment, the ids fall back to the whole video's vid and provider.
		playVideo.setVid(seg != null ? seg.getVid() : mVideo.vid);
		playVideo.setvProvider(seg != null ? seg.getVideoProvider() : mVideo.videoProvider);
		// 与loadPlayVideoForMediaPlayer一样：已下载完成的片段放本地文件
		String fileName = DownloadService.getMd5FileName(mVideo, mCurrentVideoSegIndex);
		File file = new File(DownloadService.getFilePath(fileName));
		// A segment counts as local only when its download record is marked done and its file is
		// on disk. The report then uses source type 2, and 1 for online.
		boolean isLocal = DownloadProvider.checkDlFileDone(fileName) && file.exists();

		ErrorReport errorReport = ErrorReportUtil.getErrorReportEntity(ErrorReportUtil.getErrorReportBaseEntity(mContext),
				playVideo, mCurrentVideoSegIndex, network_state, isLocal ? 2 : 1, errHappenCount, what, extra);
		// When called from doError, this is the position that doError saved just before, in
		// milliseconds.
		errorReport.setErrHappenPosition(getPlayTimeRecord());
		// 网络视频填时长（引擎以秒计），本地视频填文件大小
		errorReport.setLocalFileSizeDesc(isLocal ? StringUtils.getSizeDesc(file.length()) : CommonUtil.toTime(mDuration * 1000));

		// The form parameters are built on the calling thread. Only the POST, which HttpUtils
		// tries up to three times, runs on a new thread, and its result is only logged.
		final List params = ErrorReportUtil.createUrlEncodedFormEntity(errorReport);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtils.executePostSteadily(ErrorReportUtil.ERR_REP_URL, params);
				Log.i(TAG, "result:" + result);
			}
		}).start();
	}
}
