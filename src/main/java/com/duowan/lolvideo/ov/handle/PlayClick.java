/*
 * Holds a context and a Video; on click, copies the video's title, info text, vid, picture URL and
 * url into a new Intent as extras under matching keys.
 */
package com.duowan.lolvideo.ov.handle;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.lolvideo.ov.domain.Video;

public class PlayClick implements View.OnClickListener
{
	private Video video;
	private Context context;

	public PlayClick(final Context context, final Video video)
	{
		this.context = context;
		this.video = video;
	}

	@Override
	public void onClick(final View v)
	{
		Intent target = new Intent();
		target.putExtra("title", video.title);
		target.putExtra("info", video.getVideoInfo());
		target.putExtra("id", video.vid);
		target.putExtra("imgUrl", video.picUrl);
		target.putExtra("videoUrl", video.url);
	}

}
