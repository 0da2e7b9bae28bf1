/*
 * Routes taps on a video row's slide-out buttons to play, download, favorite or share actions, and
 * offers static helpers that other code calls directly. Download control sends DownloadService an
 * intent whose "method" extra names the action, so each helper needs a Context that is an
 * Activity. New downloads pass through checkNetworkAndDL, which proceeds on Wi-Fi, asks first on
 * other connections and refuses offline. refreshVideo checks a playback URL on a background
 * executor and reports new video info through an XCallback.
 */
package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.adapter.ShareSDK;
import com.duowan.lolvideo.ov.adapter.VideoFavorAdapter;
import com.duowan.lolvideo.ov.adapter.VideoListAdapter;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ConnectionDetector;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.HttpUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoHandler  implements  ActionSlideExpandableListView.OnActionClickListener{

	private static final String TAG = VideoHandler.class.getSimpleName();

	private Context context;

	/**
	 * onClick acts on each of these ids; a tap on any other id passes every branch and does
	 * nothing.
	 */
	public static  int[] slideBtns = new int[] { R.id.play, R.id.download, R.id.favor, R.id.share };

	/**
	 * Only one of the two adapters is set, by whichever constructor ran; onClick reads the row's
	 * video from the non-null one.
	 */
	private VideoFavorAdapter mVideoFavorAdapter;

	private VideoListAdapter mVideoListAdapter;

	public VideoHandler(VideoListAdapter videoListAdapter) {
		this.mVideoListAdapter = videoListAdapter;
		this.context = videoListAdapter.getContext();
	}

	public VideoHandler(VideoFavorAdapter videoFavorAdapter) {
		this.mVideoFavorAdapter = videoFavorAdapter;
		this.context = mVideoFavorAdapter.getContext();
	}

	@Override
	public void onClick(View listView, View buttonview, int position) {
		Video video = null;
		if (null != mVideoListAdapter) {
			video = mVideoListAdapter.getItem(position);
		} else if (null != mVideoFavorAdapter) {
			video = mVideoFavorAdapter.getItem(position);
		}

		if (buttonview.getId() == R.id.play) {
			MobclickAgent.onEvent(context, "COMMON_CLICK_VIDEO_PLAY");
			VideoPlayHandler videoPlayHandler = new VideoPlayHandler(context);
			videoPlayHandler.play(video);
		} else if (buttonview.getId() == R.id.download) {
			MobclickAgent.onEvent(context, "COMMON_CLICK_VIDEO_DL");
			checkNetworkAndDL(context, video, null, null);
		} else if (buttonview.getId() == R.id.favor) {
			MobclickAgent.onEvent(context, "COMMON_CLICK_FAVOR");
			// A return of 0 shows the already-favorited toast; any other value shows the success
			// toast.
			int reval = VideoProvider.saveFavorVideo(video);
			if (reval == 0) {
				Toast.makeText(context, "已经收藏过了", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		} else if (buttonview.getId() == R.id.share) {
			shareVideo(video, context);
		}
	}


	/**
	 * Returns true whenever a connected network exists, even if the user later cancels the
	 * mobile-data dialog, since that dialog answers asynchronously; with no connection it shows a
	 * toast and returns false. On Wi-Fi startDownload runs at once and runner is ignored.
	 */
	public static boolean checkNetworkAndDL(final Context context, final Video video, final Runnable runner, final Runnable cacelRunner) {
		boolean hasNetwork = false;
		ConnectionDetector cd = new ConnectionDetector(context);

		NetworkInfo networkInfo = cd.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// wifi can run
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				DebugLog.d(TAG, "networkInfo.getType() : " + networkInfo.getType());
				// 启动下载
				startDownload(context, video);

			} else {// 提示对话框
				// On a non-Wi-Fi connection the download waits for the user: confirm runs runner
				// if one was given and startDownload otherwise, while cancel runs cacelRunner if
				// given.
				final AlertDialog adialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("确定使用2G/3G手机流量下载？").create();
				adialog.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
						if (runner != null) {
							runner.run();
						} else {
							startDownload(context, video);
						}

					}
				});
				adialog.setButton2("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
						if (cacelRunner != null) {
							cacelRunner.run();
						}
					}
				});
				adialog.show();
			}
			hasNetwork = true;
		} else {// 无网络
			Toast.makeText(context, "网络状况不好，请检查网络连接", Toast.LENGTH_SHORT).show();
		}

		return hasNetwork;
	}

	/**
	 * Shown when a download is already finished; confirming hands the video to a new
	 * VideoPlayHandler, and cancelling just closes the dialog.
	 */
	public static void playForTips(final Context context, final Video video) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setMessage("视频已下载完成，是否马上播放？").create();
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				VideoPlayHandler videoPlayHandler = new VideoPlayHandler(context);
				videoPlayHandler.play(video);
			}
		});
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public static void startDownload(Context context, Video video) {
		// A finished download is not fetched again; the user is offered playback instead.
		int dlStatus = DownloadProvider.getDLVideoStatus(video);
		DebugLog.d(TAG, "--startDownload---dlStatus: "+ dlStatus);
		// 1: already downloaded
		if (dlStatus == DownloadService.DL_FINISH) {
			playForTips(context, video);
		}else {
			// The "method" extra tells DownloadService which action to take; startService delivers
			// the intent to the service, starting it first if it is not running.
			Intent target = new Intent();
			target.putExtra("video", video);
			target.putExtra("method", "dl");
			target.setClass(context, DownloadService.class);
			((Activity) context).startService(target);
		}
	}

	/**
	 * Same intent pattern as startDownload with "pause" as the method; the helpers below differ
	 * only in the method string and in whether a single video, a list or nothing is attached.
	 */
	public static void pauseDL(Context context, Video video) {
		Intent target = new Intent();
		target.putExtra("video", video);
		target.putExtra("method", "pause");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}
	public static void stopDL(Context context, Video video) {
		Intent target = new Intent();
		target.putExtra("video", video);
		target.putExtra("method", "stop");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}
	public static void stopDL(Context context) {
		Intent target = new Intent();
		target.putExtra("method", "stopService");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}
	public static void stopDLForCheckMemory(Context context, Video video) {
		Intent target = new Intent();
		target.putExtra("video", video);
		target.putExtra("method", "stopCheckMemory");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}
	public static void resumeDLForCheckMemory(Context context, Video video) {
		Intent target = new Intent();
		target.putExtra("video", video);
		target.putExtra("method", "resumeCheckMemory");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}

	/**
	 * The list travels as a Serializable extra under "videoList", so every element must be
	 * serializable, which Video is since it is also stored with putSerializable.
	 */
	public static void stopAllDL(Context context, ArrayList<Video> videolist) {
		Intent target = new Intent();
		target.putExtra("videoList", videolist);
		target.putExtra("method", "stopAll");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}

	public static void deleteDL(Context context, Video video){
		Intent target = new Intent();
		target.putExtra("video", video);
		target.putExtra("method", "deleteDL");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}

	public static void deleteAllDL(Context context, ArrayList<Video> videolist) {
		Intent target = new Intent();
		target.putExtra("videoList", videolist);
		target.putExtra("method", "deleteAllDL");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}

	public static void checkDLStatus(Context context) {
		Intent target = new Intent();
		target.putExtra("method", "checkDLStatus");
		target.setClass(context, DownloadService.class);
		((Activity) context).startService(target);
	}

	public static void shareVideo(Video video, Context context) {
		MobclickAgent.onEvent(context, "COMMON_CLICK_SHARE");
		ShareSDK shareSDK = new ShareSDK(context);
		Bundle data = new Bundle();
		// Both pageUrl and shareUrl carry the video's page URL, while the image comes from picUrl
		// and the content line ends with the video title.
		data.putString("pageUrl", video.pageUrl);
		data.putString("imageUrl", video.picUrl);
		data.putString("content", "【多玩手机视频】  分享视频 " + video.title);
		data.putString("shareUrl", video.pageUrl);
		DebugLog.e(TAG, "－－－video.pageUrl：　" + video.pageUrl);
		shareSDK.setContent(data);
		shareSDK.showShare(false, null);
	}

	/**
	 * Runs asynchronously on the HTTP executor and returns at once. callback.run fires only when
	 * videourl answers 404 and a fresh query by the video's page URL yields a non-empty list; any
	 * other status, an empty or null result, or an exception leaves the callback uncalled.
	 */
	public static void refreshVideo(final  Video video,final String videourl, final XCallback<?, List<String>> callback){
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Example: a 200 status skips the query, so a still-working URL costs a single
					// status request.
					int statusCode = HttpUtils.getHttpStatuscode(videourl);
					if (statusCode == 404) {
						List<String> list =  VideoProvider.queryVideoInfo(video.pageUrl, true);
						if (list != null && !list.isEmpty()) {
							callback.run(list);
						}
					}
				}catch(Exception e){
					// Exceptions from the status check, the query or callback.run itself are
					// printed and dropped; the caller is never told.
					e.printStackTrace();
				}
			}
		});

	}

}
