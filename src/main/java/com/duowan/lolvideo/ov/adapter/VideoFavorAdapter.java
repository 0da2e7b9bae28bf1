/*
 * Binds the favorites list and supports a bulk-edit mode with a check box on each row. Selection
 * is stored inversely: notSelect holds the positions the user unticked, so in edit mode every row
 * starts checked, and getView ticks each row whose position is absent from the set. Callers switch
 * the mode with setStatus, report check changes with setChecked, read the unticked positions with
 * getNotSelects and drop entries with removeItem.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.commlib.utils.StringUtils;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.ImgHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFavorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Video> items;
	private int itemResid;
	private int status;
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_EDIT = 1;

	private Context context;

	public VideoFavorAdapter(Context context, int itemResid, List<Video> favor) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.items = favor;
		this.itemResid = itemResid;
	}

	public List<Video> getItems() {
		return items;
	}

	/**
	 * Redraws only when the mode actually changes; e.g. setting STATUS_EDIT twice in a row
	 * triggers one notifyDataSetChanged.
	 */
	public void setStatus(int status) {
		int oldStatus = this.status;
		this.status = status;
		if (this.status != oldStatus) {
			notifyDataSetChanged();
		}

	}
	
	// 移除的index和从0开始
	public void removeItem(int position) {
		// Removes the entry from the backing list only; no redraw is triggered here.
		items.remove(position);
	}

	/**
	 * Ticking removes the position from notSelect and unticking adds it. Repeating a call with the
	 * same value leaves the set unchanged, because it is a HashSet.
	 */
	public void setChecked(int position, boolean isChecked) {
		if (isChecked)
			notSelect.remove(position);
		else
			notSelect.add(position);
	}

	public Set<Integer> getNotSelects() {
		return notSelect;
	}

	/**
	 * Stores row positions, not videos, so each entry refers to a row by its index in items.
	 */
	private Set<Integer> notSelect = new HashSet<Integer>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Video getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video obj = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(itemResid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
			holder.other = (TextView) convertView.findViewById(R.id.videoInfo);
			holder.favor = (CheckBox) convertView.findViewById(R.id.favorImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setImageResource(R.drawable.default_img);
		if (!StringUtils.isEmpty(obj.picUrl)) {
			ImgHandler.loadImg(obj.picUrl, holder.image);
		}
		holder.title.setText(obj.title);
		holder.other.setText(obj.getVideoInfo());

		// Outside edit mode the check box is hidden and its checked state is left untouched.
		if (status == STATUS_EDIT) {
			holder.favor.setVisibility(View.VISIBLE);
			holder.favor.setChecked(!notSelect.contains(position));
		} else {
			holder.favor.setVisibility(View.GONE);
		}

		return convertView;
	}

	public Context getContext() {
		return context;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView other;
		public CheckBox favor;
	}

}
