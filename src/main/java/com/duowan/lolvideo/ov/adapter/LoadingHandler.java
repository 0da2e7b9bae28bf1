/*
 * Switches a shared loading overlay against one content view. loadStart hides the content and
 * shows the overlay with its progress bar, and loadEnd reverses that. showRefresh swaps the
 * progress bar for a retry view, and a click on that view runs the Runnable given to setRunnable.
 * All views are looked up in the activity's current layout at construction, so that layout must
 * already be set.
 */
package com.duowan.lolvideo.ov.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.duowan.lolvideo.R;

@SuppressLint("ResourceAsColor")
public class LoadingHandler {
	
	private Activity activity;
	
	private View loading; //loading对象
	private View tryRefreshView;//重新加载
	private View loadingProgress;//加载进度条
	
	private Runnable refreshRunner;// 重新刷新动作
	
	private View hideView;// 需要隐藏的View
	
	public LoadingHandler(Activity activity,int hideViewId){
		this.activity = activity;
		this.hideView = activity.findViewById(hideViewId);
		loading = this.activity.findViewById(R.id.loading);
		tryRefreshView = this.activity.findViewById(R.id.loadingTryRefresh);
		loadingProgress = this.activity.findViewById(R.id.loadingProgressBar);
		
		tryRefreshView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A retry click made before setRunnable is called does nothing.
				if(refreshRunner != null){
					refreshRunner.run();
				}
				
			}
			
		});
	}
	
	public void setRunnable(Runnable runner){
		this.refreshRunner = runner;
	}
	
	public void loadStart(){
		hideView.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		showProgress();// 默认先显示进度条
	}

	public void loadEnd(){
		hideView.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	
	public void showRefresh(){
		tryRefreshView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
	}
	
	public void showProgress(){
		tryRefreshView.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.VISIBLE);
	}
	
	public void setBlackBackground(){
		loading.setBackgroundResource(R.color.black);
	}
}
