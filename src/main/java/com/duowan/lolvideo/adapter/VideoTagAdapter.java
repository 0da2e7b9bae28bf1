/*
 * Turns a list of VideoTag items into CheckedTextView rows and checks the row whose title equals
 * the tag given to setCheckTag. Positions held in mSeparatorsSet report their own view type and
 * cannot be clicked.
 */
package com.duowan.lolvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.domain.VideoTag;

import java.util.List;
import java.util.TreeSet;

public class VideoTagAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<VideoTag> items;

    /**
     * Positions listed here report TYPE_SEPARATOR and are disabled; getViewTypeCount returns 2, so
     * the list keeps a separate recycling pool for each type.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    private VideoTag curTag;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    public VideoTagAdapter(Context context, List<VideoTag> items) {
        mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Matching is by title, so any tag with an equal title is checked, and null checks none;
     * getView reads it, so the list must be redrawn to show a change.
     */
    public void setCheckTag(VideoTag checkItem) {
        this.curTag = checkItem;
    }

    @Override
    public int getItemViewType(int position) {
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

    public boolean isEnabled(int position) {
        return !mSeparatorsSet.contains(position);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoTag obj = items.get(position);
        String title = obj.getTitle();
        // A fresh row is inflated on each call and convertView is ignored, so a check set on one
        // row never carries over to another.
        View view = mInflater.inflate(R.layout.c_video_tag, parent, false);
        CheckedTextView tv = ((CheckedTextView) view);

        if (curTag != null && obj.getTitle().equals(curTag.getTitle())) {
            tv.setChecked(true);
        }
        
        tv.setText(title);
        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
