/*
 * Binds finished downloads to a list view, showing each Video's image, title and a status line.
 * The status text comes from a map keyed by pageUrl that callers fill with setDLProgress. getView
 * reads that map on every draw, so updates appear after the list redraws. Edit mode 1 shows each
 * row's delete button, and any other value hides it.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.commlib.utils.StringUtils;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.ImgHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDLedAdapter extends BaseAdapter {
	//下载中状态
	private Map<String, String> dlinfo = new HashMap<String, String>();

	private Context context;
	private LayoutInflater mInflater;
	private List<Video> items;
	private int itemResid;
	private int edit;// 1 为编辑模式，显示删除按钮

	public VideoDLedAdapter(Context context, int itemResid, List<Video> video) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.items = video;
		this.itemResid = itemResid;
	}

	public void setEditMode(int edit) {
		this.edit = edit;
	}

	public int getEditMode() {
		return edit;
	}


	/**
	 * Stores text for the video whose pageUrl is url; a later call with the same url replaces it.
	 */
	public void setDLProgress(String url, String info) {
		this.dlinfo.put(url, info);
	}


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
		// Only new rows inflate and look up views. Recycled rows reuse the holder in their tag,
		// which is why the image, title, text and delete visibility are all reassigned below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(this.itemResid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
			holder.del = convertView.findViewById(R.id.delBtn);
			holder.dlProgress = (TextView) convertView.findViewById(R.id.dlProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set before loading so a recycled row never keeps the previous video's
		// picture.
		holder.image.setImageResource(R.drawable.default_img);
		if (!StringUtils.isEmpty(obj.picUrl)) {
			ImgHandler.loadImg(obj.picUrl, holder.image);
		}
		holder.title.setText(obj.title);
		// A video with no stored entry gets null from the map.
		holder.dlProgress.setText(dlinfo.get(obj.pageUrl));

		
		if (edit == 1) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public View del;
		public ImageView image;
		public TextView title;
		public TextView dlProgress;
		public TextView dlStatus;
		public ProgressBar dlProgressBar;
	}

	public Context getContext() {
		return context;
	}
}
