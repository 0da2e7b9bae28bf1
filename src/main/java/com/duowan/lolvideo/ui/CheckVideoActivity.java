/*
 * Resolves a video's stream addresses before playback. It reads the Video extra and looks up
 * addresses by page URL on the HTTP executor. The handler then either forwards the same intent,
 * now carrying them as "urls", to Play3Activity, or shows a not-found dialog whose button closes
 * the screen.
 */
package com.duowan.lolvideo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.util.ExecuteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CheckVideoActivity extends XActivity{

	private Video video;
	
	private Handler loadHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		video = (Video)getIntent().getSerializableExtra("video");
		// Built in onCreate on the main thread, so handleMessage runs there. Message 1 means
		// addresses were found and 0 means none.
		loadHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Left before the answer came: neither the player nor the dialog is shown.
				if(isFinishing()){
					return;
				}
				if(msg.what==1){
					finish();
					// Reusing getIntent keeps the "video" extra along with the "urls" array that
					// the worker thread added.
					Intent intent=getIntent();
					intent.setClass(CheckVideoActivity.this, Play3Activity.class);
					startActivity(intent);
				}else if(msg.what==0){
					new AlertDialog.Builder(CheckVideoActivity.this).setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("找不到该视频数据！")
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CheckVideoActivity.this.finish();
						}
					}).show();
				}
			};
		};
		
		loadVideoInfo();
	}
	
	private void loadVideoInfo(){
			ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<String> list=VideoProvider.queryVideoInfo(video.pageUrl);
				// A null list and an empty list both count as not found.
				if(list!=null&&!list.isEmpty()){
					String[] urls=new String[list.size()];
					getIntent().putExtra("urls",list.toArray(urls));
					loadHandler.sendEmptyMessage(1);
				}else{
					loadHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	@Override
	public void onResume() {	 
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
