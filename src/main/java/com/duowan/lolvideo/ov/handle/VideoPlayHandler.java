/*
 * Starts playback of a video, either from a list row tap or from a direct play call. Before
 * launching a player it may divert the user to an engine install screen. It then records the video
 * as last played and opens the engine-based player when that engine is installed, or the built-in
 * player activity otherwise.
 */
package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duowan.lolvideo.bt5playengine.BT5InstallActivity;
import com.duowan.lolvideo.bt5playengine.BT5MediaPlayerActivity;
import com.duowan.lolvideo.bt5playengine.BT5PlayerEngineManager;
import com.duowan.lolvideo.bt5playengine.MediaProfiles;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ui.nv.fragment.NewPlayerFragmentActivity;
import com.duowan.lolvideo.videoserver.domain.Provider;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayHandler implements AdapterView.OnItemClickListener {

	private Context context;
	public VideoPlayHandler(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(context, "COMMON_CLICK_VIDEO_PLAY");
		// Assumes the adapter view is a ListView whose items are Video objects.
		ListView list = (ListView) parent;
		Video video = (Video) list.getItemAtPosition(position);
		play(video);
	}

	public void  play(Video video){
		// Videos whose provider matches the enum constant compared here skip the engine check; all
		// others may be redirected to install the engine, in which case nothing is played.
		if (!video.videoProvider.equals(Provider.LETV.name())) {
			boolean  isInstallEngine = checkEngine(video);
			if (!isInstallEngine) {
				return;
			}
		}
		VideoProvider.saveLastestPlayVideo(video);
		int videoServer = video.videoServer;
		Intent target = new Intent();
		if (BT5PlayerEngineManager.getInstance(context).engineInstalled()) {
			target.setClass(context, BT5MediaPlayerActivity.class);
		} else {
			target.setClass(context, NewPlayerFragmentActivity.class);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("playVideo", video);
		// Servers 1 and 2 are labelled for the player; any other value adds no videoComeFrom
		// extra.
		if (videoServer == 1) {
			bundle.putString("videoComeFrom", "LETVSERVER");
		} else if (videoServer == 2) {
			bundle.putString("videoComeFrom", "OURSERVER");
		}
		target.putExtras(bundle);
		((Activity) context).startActivity(target);
	}

	

	// 检测引擎与判断机型，来选定播放引擎
	public  boolean checkEngine(Video video) {
		boolean isInstallEngine = true;
		int sdkVersion = Build.VERSION.SDK_INT;
		// Example: a device on API 7 or lower gets a fixed 360, which is at most 480, so without
		// the engine the install screen opens and false is returned; a device reporting 720
		// returns true and, lacking the engine, plays in the built-in player.
		int maxVideoHeight = 0;
		if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
			maxVideoHeight = MediaProfiles.getInstance().checkMediaHighProfilesForHighSDK();
		} else {
			if(sdkVersion<=Build.VERSION_CODES.ECLAIR_MR1){
				maxVideoHeight = 360;
			}else{
				maxVideoHeight = MediaProfiles.getInstance().checkMediaHighProfiles();
			}
		}
		// 如果用户没有安装播放引擎的播放,则推荐下载引擎
		if (maxVideoHeight <= 480 && !BT5PlayerEngineManager.getInstance(context).engineInstalled()) {
			Intent target = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("playVideo", video);
			target.setClass(context, BT5InstallActivity.class);
			target.putExtras(bundle);
			((Activity) context).startActivity(target);
			isInstallEngine = false;
		}
		return isInstallEngine;
	}

}
