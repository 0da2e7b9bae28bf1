/*
 * Lists video tags as checkable text rows and marks the one that matches the current tag. It
 * declares two view types: positions in mSeparatorsSet are reported as separators and disabled for
 * clicks, and every other position is an ordinary tag row. setCheckTag stores the current tag,
 * which getView compares by title on the next redraw.
 */
package com.duowan.lolvideo.ov.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.VideoTag;

import java.util.List;
import java.util.TreeSet;

public class VideoTagAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<VideoTag> items;
	private VideoTag curTag;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	public VideoTagAdapter(Context context, List<VideoTag> tags) {
		this.mInflater = LayoutInflater.from(context);
		this.items = tags;
	}

	public void setCheckTag(VideoTag tag) {
		this.curTag = tag;
	}

	@Override
	public int getItemViewType(int position) {
		// The type check and the enabled check both consult mSeparatorsSet, so separator rows are
		// treated the same way in both.
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mSeparatorsSet.contains(position);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoTag obj = items.get(position);
		String title = obj.getTitle();
		// A new view is inflated on every call instead of reusing convertView, so no row carries a
		// check from an earlier item and only the match needs setChecked(true).
		convertView = mInflater.inflate(R.layout.ov_c_video_tag, parent, false);
		CheckedTextView tv = (CheckedTextView) convertView;
		// Tags match by title equality, so a current tag with the same title as this row checks it
		// even if it is a different object. A null curTag checks no row.
		if (curTag != null && obj.getTitle().equals(curTag.getTitle())) {
			tv.setChecked(true);
		}
		tv.setText(title);
		return convertView;
	}

	public static class ViewHolder {
		public TextView textView;
	}

}
