/*
 * Click listener that opens VideoDetailActivity with the whole Video under the video extra.
 */
package com.duowan.lolvideo.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.ui.VideoDetailActivity;

public class VideoClick implements View.OnClickListener {
	private Context context;
	private Video video;

	public VideoClick(Context context, Video video) {
		this.context = context;
		this.video = video;
	}

	public void onClick(View v) {
		Intent target = new Intent();
		target.setClass(context, VideoDetailActivity.class);
		// Works because Video is Serializable; the cast below requires the context to be an
		// Activity.
		target.putExtra("video", video);
		((Activity) context).startActivity(target);
	}
}
