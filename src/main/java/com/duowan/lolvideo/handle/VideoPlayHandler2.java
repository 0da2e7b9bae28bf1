package com.duowan.lolvideo.handle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.ui.CheckVideoActivity;

/**
 * Row click of the old lists: records the video as recently played, then CheckVideoActivity
 * fetches its play URLs and opens the player.
 */
public class VideoPlayHandler2 implements AdapterView.OnItemClickListener {
	private Activity context;

	public VideoPlayHandler2(Activity context) {
		this.context = context;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter must hold Video items, or this cast throws.
		Video video = (Video) parent.getItemAtPosition(position);
		// Recorded before CheckVideoActivity starts, so the history entry exists even if fetching
		// the URLs fails.
		VideoProvider.saveLastestPlayVideo(video);
		// context is an Activity, so startActivity needs no NEW_TASK flag.
		Intent target = new Intent();
		target.setClass(context, CheckVideoActivity.class);
		target.putExtra("video", video);
		context.startActivity(target);
	}
}
