/*
 * On click, puts the whole Video into a new Intent under "video" and starts it from the context,
 * which must be an Activity since it is cast.
 */
package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.lolvideo.ov.domain.Video;

/**
 * 视频详细点击事件
 *
 */
public class VideoClick implements View.OnClickListener
{
	
	private Video video;
	private Context context;

	public VideoClick(final Context context, final Video video)
	{
		this.context = context;
		this.video = video;
	}

	@Override
	public void onClick(final View v)
	{
		Intent target = new Intent();
		target.putExtra("video", video);
		((Activity) context).startActivity(target);
	}

}
