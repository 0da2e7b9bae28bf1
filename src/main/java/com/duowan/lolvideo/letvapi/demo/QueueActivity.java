/*
 * Shows one ListView whose rows come from a QueueAdapter built with this activity as its context.
 * The screen itself only inflates the layout and attaches the adapter.
 */
package com.duowan.lolvideo.letvapi.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.duowan.lolvideo.R;

/**
 * 上传队列：列出 BraroTo 中正在上传的视频
 */
public class QueueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letv_activity_queue);
        ListView listView = (ListView) findViewById(R.id.queue);
        listView.setAdapter(new QueueAdapter(this));
    }
}
