/*
 * List adapter that shows each video as an image, a title and an info line, inflated from a
 * caller-supplied row layout. Rows are reused through a ViewHolder stored in the view's tag. The
 * adapter reads the caller's list directly.
 */
package com.duowan.lolvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.ImgHandler;

import java.util.List;

/**
 * Plain video list of the old screens; the callers refill the list and call notifyDataSetChanged.
 */
public class VideoListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Video> items;
    private int itemResid;

    public VideoListAdapter(Context context, int itemResid, List<Video> video) {
        this.mInflater = LayoutInflater.from(context);
        // The reference is kept, not copied, so changes to the list appear once
        // notifyDataSetChanged is called.
        this.items = video;
        this.itemResid = itemResid;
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
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Video obj = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated against parent for its layout params but not attached, because
            // the list view adds it itself.
            convertView = mInflater.inflate(this.itemResid, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.videoImg);
            holder.title = (TextView) convertView.findViewById(R.id.videoTitle);
            holder.other = (TextView) convertView.findViewById(R.id.videoInfo);
            // The holder saves three findViewById lookups each time this row is reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的行先显示默认图
        holder.image.setImageResource(R.drawable.default_img);
        // A null or empty url leaves the default image in place.
        if (obj.picUrl != null && obj.picUrl.length() > 0) {
            ImgHandler.loadImg(obj.picUrl, holder.image);
        }
        holder.title.setText(obj.title);
        holder.other.setText(obj.getVideoInfo());
        return convertView;
    }

    /**
     * An inner class, so each holder also holds a reference to its adapter.
     */
    public class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView other;
    }
}
