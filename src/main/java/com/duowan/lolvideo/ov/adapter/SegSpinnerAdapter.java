/*
 * Adapts a list of video segments for a selection widget. Each row shows only its 1-based number,
 * so nothing from the segment itself is displayed. The item id is simply the position.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ui.nv.fragment.VideoSeg;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频片段选择列表，第N行显示"视频片段 N"
 */
public class SegSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The list starts empty, so getCount is 0 until segments are set. setVideoSeg keeps the
	 * caller's list itself, not a copy.
	 */
	private List<VideoSeg> videoSegs = new ArrayList<VideoSeg>();

	public SegSpinnerAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setVideoSeg(List<VideoSeg> videoSegs) {
		// The list must not be null, since getCount and getItem use it directly.
		this.videoSegs = videoSegs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoSegs.size();
	}

	@Override
	public Object getItem(int position) {
		return videoSegs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text changes. For example, position 0 shows 视频片段
		// 1.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ov_c_video_seg, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.video_seg_text);
		tv.setText("视频片段 " + (position + 1));
		return convertView;
	}
}
