/*
 * Feeds a plain video list to a list view, showing an image, a title, an info line and an optional
 * creation time on each row. The item list can be replaced from outside through resetItems, which
 * sends the new list to a Handler made in the constructor. That Handler swaps items and calls
 * notifyDataSetChanged together on the Handler's thread, so getView never sees a changed list
 * without a redraw.
 */
package com.duowan.lolvideo.ov.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.commlib.utils.StringUtils;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.ImgHandler;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Video> items;
	private int itemResid;
	private Context mContext;

	public VideoListAdapter(Context context, int itemResid, List<Video> video) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.items = video;
		this.itemResid = itemResid;
		// The no-argument Handler binds to the constructing thread's Looper. The adapter must
		// therefore be built on a thread that has one, normally the UI thread, for resetItems
		// messages to be handled there.
		mHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				items = (List<Video>) msg.obj;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Declared after the constructor but assigned in it; resetItems relies on it being set.
	 */
	private Handler mHandler;

	/**
	 * May be called from any thread; the swap and the redraw are posted together to the UI thread.
	 */
	public void resetItems(List<Video> video) {
		// The list travels as msg.obj; the receiver does not check the what value of 0.
		mHandler.obtainMessage(0, video).sendToTarget();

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
		// Recycled rows reuse the holder in their tag, and the image is reset to the placeholder
		// below so an old picture does not linger.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(this.itemResid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.videoImg);
			holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
			holder.other = (TextView) convertView.findViewById(R.id.videoInfo);
			holder.createTime = (TextView) convertView.findViewById(R.id.videoTime);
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
		// An empty creation time hides the field rather than leaving a stale value from a recycled
		// row; otherwise the label resource is prefixed to the time.
		if(!StringUtils.isEmpty(obj.getCreateTime())){
			holder.createTime.setVisibility(View.VISIBLE);
			holder.createTime.setText(mContext.getResources().getString(R.string.video_time)+obj.getCreateTime());
		}else{
			holder.createTime.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView other;
		public TextView createTime;
	}

	public Context getContext() {
		return mContext;
	}
}
