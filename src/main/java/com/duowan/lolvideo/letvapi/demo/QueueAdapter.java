/*
 * Backs a list view with BraroTo's uploading queue, drawing each upload's name, status, progress
 * and thumbnail. While a row is drawn, the adapter registers itself as that uploader's callback.
 * Each later state change then calls notifyDataSetChanged and redraws the list from the queue.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.letvapi.util.ImageLoader;
import com.braroto.BraroTo;
import com.braroto.LetvUploader;

import java.util.List;

public class QueueAdapter extends BaseAdapter implements LetvUploader.Callback {

    private LayoutInflater inflater = null;

    /**
     * One loader shared by all rows, built from the application context.
     */
    public ImageLoader imageLoader;

    private List<LetvUploader> uploadingQueue;

    private Activity activity;

    public QueueAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        // This is the shared queue from BraroTo, not a copy. Its size and order follow the
        // uploads as they progress.
        uploadingQueue = BraroTo.getUploadingQueue();
    }

    @Override
    public int getCount() {
        Log.i("LETV", "getCount()=" + uploadingQueue.size());
        return uploadingQueue.size();
    }

    @Override
    public Object getItem(int position) {
        return uploadingQueue.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change as the queue changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            // A recycled row is reused as is; title, status, progress and image are each set again
            // below.
            vi = inflater.inflate(R.layout.letv_uploader_item, null);
        }

        LetvUploader uploader = uploadingQueue.get(position);
        // Registering on each draw ties the updates of every drawn uploader to this adapter.
        uploader.setCallback(this);
        TextView title = (TextView) vi.findViewById(R.id.video_name);
        title.setText(uploader.getVideo().getVideoName());

        TextView status = (TextView) vi.findViewById(R.id.upload_status);
        status.setText("状态：" + uploader.getUploadStatus());

        ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progress_bar);
        // Percent of the file sent: an upload size of 2500 against an initial size of 10000 gives
        // 2500 * 100 / 10000 = 25.
        progressBar.setProgress((int) (uploader.getUploadSize()* 100 /uploader.getVideo().getInitialSize()));

        ImageView image = (ImageView) vi.findViewById(R.id.image);
        imageLoader.DisplayImage(uploader.getVideo().getImage(), image);
        
        Log.i("LETV", "getView()");
        return vi;
    }

    @Override
    public void onStateChanged(LetvUploader uploader) {
        Log.i("LETV", "onStateChanged()");
        notifyDataSetChanged();
    }

}
