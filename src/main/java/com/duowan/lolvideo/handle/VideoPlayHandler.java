/*
 * Click listener that records a video in play history and then opens Play3Activity with the whole
 * Video as the video extra.
 */
package com.duowan.lolvideo.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.ui.Play3Activity;

public class VideoPlayHandler implements View.OnClickListener {
	private Video video;
	private Context context;

	public VideoPlayHandler(Context context, Video video) {
		this.video = video;
		this.context = context;
	}

	public void onClick(View v) {
		// Runs synchronously on the click's thread, so the history row is written before the
		// activity is started.
		VideoProvider.saveLastestPlayVideo(video);
		Intent target = new Intent();
		target.setClass(context, Play3Activity.class);
		target.putExtra("video", video);
		((Activity) context).startActivity(target);
	}
}
