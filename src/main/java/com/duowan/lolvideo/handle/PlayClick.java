/*
 * Click listener that opens Play3Activity for one video, passing its fields as separate extras
 * rather than the Video object.
 */
package com.duowan.lolvideo.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.ui.Play3Activity;

public class PlayClick implements View.OnClickListener {
	private Context context;
	private Video video;

	public PlayClick(Context context, Video video) {
		this.context = context;
		this.video = video;
	}

	public void onClick(View v) {
		Intent target = new Intent();
		target.setClass(context, Play3Activity.class);
		// The extras carry the title, the info line, the id, the image URL and the play URL array
		// under videoUrl. The context must be an Activity to start the screen.
		target.putExtra("title", video.title);
		target.putExtra("info", video.getVideoInfo());
		target.putExtra("id", video.id);
		target.putExtra("imgUrl", video.picUrl);
		target.putExtra("videoUrl",video.url);
		((Activity) context).startActivity(target);
	}
}
