/*
 * Background service that makes its own database helper the shared one, listens for the exit
 * broadcast, and runs an hourly cleanup of old recent-play records. onDestroy undoes both the
 * schedule and the receiver registration.
 */
package com.duowan.lolvideo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.duowan.lolvideo.handle.BroadcastExit;
import com.duowan.lolvideo.provider.SQLiteHelper;
import com.duowan.lolvideo.provider.VideoProvider;
import com.duowan.lolvideo.system.MyApplication;
import com.duowan.lolvideo.system.SysConfig;

/**
 * 历史数据清理服务，后台执行
 */
public class DataHandleService extends Service{

	/**
	 * Registered in exitHandle and unregistered in onDestroy, so the two calls must stay paired.
	 */
	BroadcastReceiver broadcastExit=new BroadcastExit(this);
	private Handler handler;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces any helper MyApplication already held, so later getSQLiteHelper calls return
		// this one.
		SQLiteHelper dbHelper = new SQLiteHelper(this, SysConfig.sqliteFile, null, MyApplication.sqliteVersion);
		MyApplication.setSQLiteHelper(dbHelper);
		exitHandle();
		runTask();//执行后台任务
	}
	
	private void runTask() {
		cleanLastestPlay();
	}
	
	/**
	 * 定时清理过期的最近播放记录，每小时执行一次
	 */
	private void cleanLastestPlay(){
		handler=new Handler();	
		Runnable runer=new Runnable() {
			@Override
			public void run() {
				Log.d(DataHandleService.this.getClass().getName(),"cleanLastestPlay!");
				VideoProvider.cleanOldPlayRecords();
				// Reposts itself, so the cleanup repeats every hour (1000*3600 ms) until onDestroy
				// removes it.
				handler.postAtTime(this, SystemClock.uptimeMillis()+((1000*3600))); 
			}
		};
		handler.postAtTime(runer, SystemClock.uptimeMillis()+10000);//10秒后开始执行
	}
	
	
	private void exitHandle(){
		IntentFilter filter=new IntentFilter();
		filter.addAction(SysConfig.EXIT_ACTION);
		registerReceiver(broadcastExit, filter);
	}
	
	@Override
	public void onDestroy() {
		// A null token clears every pending post on this handler, which stops the repeating
		// cleanup.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastExit);
		super.onDestroy();
	}
}
