/*
 * Lists favourite videos for a list view and, in edit mode, shows a check box on each row. Rows
 * start out checked; setChecked records unchecked rows by position in notSelect, which callers
 * read through getNotSelects and getView uses to restore each box. setStatus switches between the
 * normal and edit modes and refreshes the list only when the status actually changes.
 */
package com.duowan.lolvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.ImgHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoFavorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<Video> items;
    private int itemResid;
    
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_EDIT = 1;
    
    private int status;
    /**
     * Positions whose boxes are unchecked; an empty set means every row is selected.
     */
    private Set<Integer> notSelect = new HashSet<Integer>();

    public VideoFavorAdapter(Context context, int itemResid, List<Video> items) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.itemResid = itemResid;
    }
    
    public List<Video> getItems() {
        return items;
    }
    
    public void setStatus(int status) {
        int  oldStatus = this.status;
        this.status = status;
        if (this.status != oldStatus) {
            notifyDataSetChanged();
        }
    }
    
    /**
     * Unchecking adds the position and checking removes it; repeating either call changes nothing
     * more, since the set ignores duplicates.
     */
    public void setChecked(int position, boolean checked) {
        if (checked) {
            notSelect.remove(position);
        } else {
            notSelect.add(position);
        }
    }
    
    /**
     * Removes from the very list passed to the constructor, so the caller's list changes as well.
     */
    public void removeItem(int position) {
        items.remove(position);
    }
    
    public Set<Integer> getNotSelects() {
        return notSelect;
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
        ViewHolder holder = null;
        Video video = getItem(position);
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
        // Resetting to the default image first clears a recycled row's old picture before
        // ImgHandler.loadImg is asked for the new one.
        holder.image.setImageResource(R.drawable.default_img);
        ImgHandler.loadImg(video.picUrl, holder.image);
        holder.title.setText(video.title);
        holder.other.setText(video.getVideoInfo());
        // Because rows are recycled, the box is shown or hidden on every call; in edit mode it is
        // checked unless its position is in notSelect.
        if (status == STATUS_EDIT) {
            holder.favor.setVisibility(View.VISIBLE);
            holder.favor.setChecked(!notSelect.contains(position));
        } else {
            holder.favor.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView other;
        public CheckBox favor;
    }
}
