/*
 * Lists recently played videos from VideoProvider.getLastestPlayVideos. It reloads them on the UI
 * thread in onCreate and again on every resume. initVideos must run before refreshVideos, because
 * it creates results and the adapter bound to it; refreshVideos then clears and refills that same
 * list. The back button and the back key defer to a TabBar parent when one hosts this screen.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoListAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.handle.VideoPlayHandler2;
import com.duowan.lolvideo.provider.VideoProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoList2Activity extends XActivity {

	private View backBtn;

	private ListView videoListView;

	private VideoListAdapter adapter;

	private List<Video> results = new ArrayList<Video>();
	
	private LoadingHandler loadingHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_2);
		loadingHandler = new LoadingHandler(this,R.id.videosLV);
		loadingHandler.loadStart();
		backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When hosted in a TabBar, switches to the favourites tab instead of finishing.
				if (getParent() != null)
					((TabBar)getParent()).setCheck(R.id.radioBtnFavor);
				else
					finish();
			}
		});
		
		initVideos();
		refreshVideos();
	}

	private void refreshVideos() {
		// Refills the same list instance; assigning a new list would detach it from the adapter.
		results.clear();
		results.addAll(VideoProvider.getLastestPlayVideos());
		adapter.notifyDataSetChanged();
		loadingHandler.loadEnd();
	}

	private void initVideos() {
		// Replaces the list from the field initializer before the adapter is built, so the adapter
		// and refreshVideos share this one.
		results = new ArrayList<Video>();
		videoListView = (ListView) findViewById(R.id.videosLV);
		adapter = new VideoListAdapter(
				this, R.layout.c_video_list_item, results);
		videoListView.setAdapter(adapter);
		videoListView.setOnItemClickListener(new VideoPlayHandler2(this));
	}

	// Friendly Umeng  statistics management
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume so returning from playback shows the latest list. After onCreate
		// this means the list loads twice.
		refreshVideos();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		TabBar tb = (TabBar)getParent();
		if(tb!=null){
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
