/*
 * Shows one tab of the video app: a list of videos for the selected tag, and a button that opens a
 * dialog for picking a tag. Network fetches run on the shared HTTP pool and post a Message to
 * uiHandler. Only uiHandler changes the tags and videos lists and their adapters, and it does so
 * on the UI thread. A tag load that returns a non-empty list also picks its first tag and then
 * starts a video load. The typeTag field decides which videos loadVideos fetches.
 */
package com.duowan.lolvideo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.ui.TabBar;
import com.duowan.lolvideo.adapter.LoadingHandler;
import com.duowan.lolvideo.adapter.VideoListAdapter;
import com.duowan.lolvideo.adapter.VideoTagAdapter;
import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.domain.VideoTag;
import com.duowan.lolvideo.handle.NetworkCheck;
import com.duowan.lolvideo.handle.VideoPlayHandler2;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表，按分类显示视频。
 */
public class VideoListActivity extends XActivity {
	private ListView videoListView;
	private ListView tagsLv;
	private CheckedTextView selectTagRBtn;
	private List<VideoTag> tags = new ArrayList<VideoTag>();
	private List<Video> videos = new ArrayList<Video>();
	private VideoListAdapter videoAdapter;
	private VideoTagAdapter tagAdapter;
	private Handler uiHandler;
	private Display display;
	/**
	 * Default tag used until a tag load returns. loadData and the tag dialog replace it, and the
	 * worker in loadVideos reads it.
	 */
	private VideoTag typeTag = new VideoTag("\u5168\u90e8\u89c6\u9891", "", "http://videos.example/s/appdata/1.xml");
	/**
	 * Static, so it outlives this activity instance: the update check runs only in the first
	 * onCreate of the process.
	 */
	private static boolean isFirstStart = true;
	private LoadingHandler loadingHandler;
	/** A tag load is under way; onResume starts no second one. */
	private boolean loadingTags = false;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);
        display = getWindowManager().getDefaultDisplay();
        
        loadingHandler = new LoadingHandler(this,R.id.videosLV);
    	// The runnable given to loadingHandler refetches videos only when NetworkCheck reports a
    	// connection.
    	loadingHandler.setRunnable(new Runnable() {
			@Override
			public void run() {
				if(NetworkCheck.check(VideoListActivity.this))
					loadVideos();
			}
		});
        
        // initWidget and handleUI must run before loadData: its worker posts through uiHandler,
        // and the handler uses the adapters and button built here.
        initWidget();
        handleUI();
        if(NetworkCheck.check(this))
        	loadData();
        
        if(isFirstStart){
        	monitorUpdateVersion();
        	isFirstStart = false;
        }
    }
	
	/**
	 * 初始化界面控件。
	 */
	private void initWidget(){	
		videoListView = (ListView)findViewById(R.id.videosLV);
		videoAdapter = new VideoListAdapter(this, R.layout.c_video_list_item, videos);
		videoListView.setAdapter(videoAdapter);
		videoListView.setOnItemClickListener(new VideoPlayHandler2(this));
		
		selectTagRBtn = (CheckedTextView)findViewById(R.id.videoTypeChoose);
		selectTagRBtn.setText(typeTag.getTitle());
		// Created once over the shared tags list; the dialog attaches this same instance each time
		// it opens, so handler updates reach it.
		tagAdapter = new VideoTagAdapter(this, tags);
		selectTagRBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openSelectVTDialog();
			}
		});
		
		View refreshBtn = findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads videos for the current typeTag; unlike the retry runnable, it does not
				// check the network first.
				loadVideos();
			}
		});
	}
	
	/**
	 * 刷新数据，
	 */
	private void refreshVideos(){
		// Runs only after the handler has refilled videos; loadEnd closes the loading state that
		// loadStart opened.
		videoAdapter.notifyDataSetChanged();
		loadingHandler.loadEnd();
	}
	
	private void handleUI(){
		uiHandler = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// what == 1 answers a tag load.
				if(msg.what == 1){
					loadingTags = false;
				}
				// arg1 == 1 means new tags came with obj; they replace the tag list here on the UI
				// thread, with the tag adapter and the button title.
				if(msg.arg1 == 1){
					tags.clear(); tags.addAll((List<VideoTag>)msg.obj);
					tagAdapter.notifyDataSetChanged();
					selectTagRBtn.setText(typeTag.getTitle());
				}
				// arg2 picks the video step: 1 means obj holds a video list, 2 follows a
				// successful tag load with a video fetch, and 0 (an empty or failed fetch) shows
				// the refresh prompt.
				if(msg.arg2 == 1){
					// obj is a video list here because only loadVideos sets arg2 to 1, and it
					// never sets arg1.
					videos.clear(); videos.addAll((List<Video>)msg.obj);
					refreshVideos();
				}else if(msg.arg2 == 2){
					loadVideos();
				}else{
					// Also reached after loadTypes, which never sets arg2, even when its tags
					// arrived.
					loadingHandler.showRefresh();
				}
			}
		};
	}
	
	private void loadData(){
		loadingHandler.loadStart();
		loadingTags = true;
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<VideoTag> taglist = VideoProvider.queryAllTypes();
				// obtainMessage(1, taglist) sets what to 1, so the handler clears loadingTags even
				// when the list is null or empty.
				Message msg = uiHandler.obtainMessage(1, taglist);	
				if(taglist != null && !taglist.isEmpty()){
					msg.arg1 = 1; msg.arg2 = 2;
					// The first returned tag becomes current before the message is sent, so the
					// chained loadVideos fetches that tag's videos.
					typeTag = taglist.get(0);
				}
				uiHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 加载视频
	 */
	private void loadVideos(){
		loadingHandler.loadStart();
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<Video> list = VideoProvider.queryVideosByTagX(typeTag);
				// A fresh message has what and the args at 0, so a null or empty result reaches
				// the handler's showRefresh branch.
				Message msg = uiHandler.obtainMessage();
				if(list != null && !list.isEmpty()){
					// The list goes with the message; uiHandler refills the shared list and
					// notifies the adapter together on the UI thread.
					msg.obj = list;
					msg.arg2 = 1;
				}
				uiHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 加载分类
	 */
	private void loadTypes(){
		loadingTags = true;
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<VideoTag> taglist = VideoProvider.queryAllTypes();
				Message msg = uiHandler.obtainMessage(1, taglist);	
				if(taglist != null && !taglist.isEmpty()){
					// arg2 stays 0, so the handler replaces the tags, shows the refresh prompt and
					// starts no video load.
					msg.arg1 = 1;
				}
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 打开视频分类选择对话框。以供用户选择在线视频类别。
	 */
	private void openSelectVTDialog() {
		// With no tags loaded, the button does nothing.
		if(!tags.isEmpty()){
			final Dialog dialog = new Dialog(VideoListActivity.this);
			final View tagChooseView = getLayoutInflater().inflate(R.layout.c_tag_choose_view, null, false);
			dialog.setContentView(tagChooseView);
			
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent); //this one sets the color transparent
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Multiplying before dividing keeps integer precision: a 1080 by 1920 display gives an
			// 864 by 1536 dialog, while 8 / 10 first would give 0.
			lp.width = (display.getWidth() * 8 / 10); //set width
			lp.height = (display.getHeight() * 8 / 10);
			lp.gravity = Gravity.TOP;
			
			tagsLv = (ListView)tagChooseView.findViewById(R.id.tagsLV);
			// The field's adapter, so the tag handler's notify reaches this list.
			tagAdapter.setCheckTag(typeTag);
			tagsLv.setAdapter(tagAdapter);
			
			// Captured before any click, so the dismiss listener can tell whether the selection
			// changed.
			final VideoTag oldTag = this.typeTag;
			tagsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					typeTag = (VideoTag)parent.getItemAtPosition(position);
					selectTagRBtn.setText(typeTag.getTitle());
					dialog.hide();
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Titles are compared, not objects: picking a tag with the same title, or
					// closing without a pick, starts no reload.
					if(oldTag!=null && !oldTag.getTitle().equals(typeTag.getTitle())){
						loadingHandler.loadStart();						
						loadVideos();
					}
					selectTagRBtn.setChecked(false);
				}
			});
			// The button stays checked while the dialog is open; onDismiss clears it however the
			// dialog closes.
			selectTagRBtn.setChecked(true);
			dialog.show();
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Retries fetching tags on resume when the first load failed, as long as the network is
		// available and no tag load is still under way.
		if(NetworkCheck.check(this) && tags.isEmpty() && !loadingTags)
			loadTypes();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// When the activity is embedded in a TabBar host, back goes to the host; getParent is null
		// when the activity runs on its own.
		TabBar tb = (TabBar)getParent();
		if(tb != null){
			tb.onBackPressed(); 
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its codes, refetches the tags and then the videos through
		// loadData.
		loadData();
	}
	
	/**
	 * 检测版本更新
	 */
	private void monitorUpdateVersion() { // umeng更新监听
		// The check starts with the parent activity as context. Auto popup is off, so the listener
		// below decides what to show.
		UmengUpdateAgent.update(getParent());
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Statuses other than 0 to 3 are ignored.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(VideoListActivity.this, updateInfo);
					break;
				case 1: // has no update
					break;
				case 2: // none wifi
					Toast.makeText(VideoListActivity.this, "\u6ca1\u6709wifi\u8fde\u63a5\uff0c \u53ea\u5728wifi\u4e0b\u66f4\u65b0",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(VideoListActivity.this, "\u8d85\u65f6", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result) {
				// Shown for any download result, since result is not examined.
				Toast.makeText(VideoListActivity.this, "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u8bf7\u9a6c\u4e0a\u5b89\u88c5\u66ff\u6362\u5b8c\u6210\u66f4\u65b0\uff01",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
