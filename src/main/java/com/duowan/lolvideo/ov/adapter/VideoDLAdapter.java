/*
 * Binds in-progress download rows to a list view. Besides the Video list, it keeps four maps keyed
 * by a video's pageUrl: status text, download state, title override and byte progress. Callers
 * fill these through the setDL* methods, and getView reads them each time a row is drawn, falling
 * back to fields of the Video when the title or progress map has no entry. The setters only store
 * values, so changes appear on the next redraw, such as after notifyDataSetChanged. Edit mode 1
 * reveals each row's delete button.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.commlib.utils.StringUtils;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.ImgHandler;
import com.duowan.lolvideo.ov.service.DownloadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDLAdapter extends BaseAdapter {
	//下载中状态
	private Map<String, String> dlinfo = new HashMap<String, String>();
	//下载状态
	private Map<String, Integer> dlStatus = new HashMap<String, Integer>();
	//下载标题
	private Map<String, String> dlTitle = new HashMap<String, String>();
	//下载进度
	private Map<String, long[]> dlProgress = new HashMap<String, long[]>();

	private Context context;
	private LayoutInflater mInflater;
	private List<Video> items;
	private int itemResid;
	private int edit;// 1 为编辑模式，显示删除按钮

	public VideoDLAdapter(Context context, int itemResid, List<Video> video) {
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


	public void setDLProgress(String url, String info) {
		this.dlinfo.put(url, info);
	}

	/**
	 * info is a pair of {bytes done, bytes total}; getView uses index 0 as the progress and index
	 * 1 as the maximum.
	 */
	public void setDLProgressBar(String url, long[] info) {
		this.dlProgress.put(url, info);
	}

	public void setDLStatus(String url, Integer info) {
		this.dlStatus.put(url, info);
	}
	
	public void setDLTitle(String url, String info) {
		this.dlTitle.put(url, info);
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
		// Views are inflated and looked up only for a new row. Recycled rows reuse the ViewHolder
		// stored in the tag, so every field below is reset on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(this.itemResid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
			holder.dlProgress = (TextView) convertView.findViewById(R.id.dlProgress);
			holder.del = convertView.findViewById(R.id.delBtn);
			holder.dlProgressBar = (ProgressBar) convertView.findViewById(R.id.dlProgressBar);
			holder.dlStatus = (CheckBox) convertView.findViewById(R.id.dlStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// video's image while the new one loads, or when picUrl is empty.
		holder.image.setImageResource(R.drawable.default_img);
		if (!StringUtils.isEmpty(obj.picUrl)) {
			ImgHandler.loadImg(obj.picUrl, holder.image);
		}
		// A title stored via setDLTitle wins; otherwise the segment-numbered title from
		// getOrderTitleForSeg is used.
		if (dlTitle.containsKey(obj.pageUrl)) {
			holder.title.setText(dlTitle.get(obj.pageUrl));
		} else {
			holder.title.setText(getOrderTitleForSeg(obj));
		}
		if (dlProgress.containsKey(obj.pageUrl)) {
			long[] progress = dlProgress.get(obj.pageUrl);
			// Values are narrowed to int for the ProgressBar; e.g. {512, 2048} gives max 2048 and
			// progress 512, a quarter full.
			holder.dlProgressBar.setMax((int) progress[1]);
			holder.dlProgressBar.setProgress((int) progress[0]);
		} else {
			holder.dlProgressBar.setMax((int) obj.dlSize);
			holder.dlProgressBar.setProgress((int) obj.dlSizeed);
		}

		
		if (edit == 1) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setVisibility(View.GONE);
		}
		// The check box is ticked only when the stored state equals DL_ING. The error state turns
		// the text red with a fixed failure label; any other state shows the stored progress text
		// in green.
		holder.dlStatus.setChecked(dlStatus.get(obj.pageUrl) == DownloadService.DL_ING);
		if (dlStatus.get(obj.pageUrl) == DownloadService.DL_ERROR) {
			holder.dlProgress.setTextColor(context.getResources().getColor(R.color.red));
			holder.dlProgress.setText("下载失败");
		} else {
			holder.dlProgress.setTextColor(context.getResources().getColor(R.color.green_light));
			holder.dlProgress.setText(dlinfo.get(obj.pageUrl));
		}

		return convertView;
	}

	public class ViewHolder {
		public View del;
		public ImageView image;
		public TextView title;
		public TextView dlProgress;
		public CheckBox dlStatus;
		public ProgressBar dlProgressBar;
	}

	/**
	 * Prefixes the title with this part's position among the URLs, e.g. dlOrder 2 with 3 URLs
	 * gives "(2/3)" before the title. Videos with one URL or none keep the plain title.
	 */
	public String getOrderTitle(Video item) {
		String title = item.title;
		if (item.url != null && item.url.length >= 2) {
			title = "(" + item.dlOrder + "/" + item.url.length + ")" + title;
		}
		return title;
	}

	/**
	 * Uses the same numbering but counts by videoSegTotalNum, and only when vidsInfo is present,
	 * e.g. dlOrder 1 with 4 segments yields "(1/4)" before the title.
	 */
	public String getOrderTitleForSeg(Video item) {
		String title = item.title;
		if (item.vidsInfo != null && item.videoSegTotalNum >= 2) {
			title = "(" + item.dlOrder + "/" + item.videoSegTotalNum + ")" + title;
		}
		return title;
	}

	public Context getContext() {
		return context;
	}
}
