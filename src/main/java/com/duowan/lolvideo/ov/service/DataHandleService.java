/*
 * Loads the configuration, listens for the exit broadcast and runs the periodic cleanup of old
 * play records for as long as the service lives. onCreate does the setup and onDestroy undoes it.
 * The cleanup runnable runs on a Handler bound to the main thread's looper and reposts itself
 * after every run.
 */
package com.duowan.lolvideo.ov.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.duowan.lolvideo.ov.handle.BroadcastExit;
import com.duowan.lolvideo.ov.provider.VideoProvider;
import com.duowan.lolvideo.ov.system.SysConfig;

public class DataHandleService extends Service{

	/**
	 * Built with this service and registered in onCreate, so the unregister in onDestroy must stay
	 * paired with it.
	 */
	BroadcastReceiver broadcastExit = new BroadcastExit(this);
	private Handler handler;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Null means no client can bind, so the service is only used in the started form.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Loads the properties before the cleanup task or any config getter reads them.
		SysConfig.init();
		exitHandle();
		runTask();
	}

	/**
	 * 后台运行任务 清理旧的观看记录等
	 */
	private void runTask(){
		cleanLastestPlay();
	}
	
	/**
	 * 启动后10秒开始清理旧的观看记录，之后每小时执行一次
	 */
	private void cleanLastestPlay(){
		handler = new Handler();
		Runnable runer = new Runnable(){
			@Override
			public void run(){
				Log.d(DataHandleService.this.getClass().getName(),"cleanLastestPlay!");
				VideoProvider.cleanOldPlayRecords();
				// Reposts one hour (3,600,000 ms) after this run ends, counted in uptime, which
				// does not advance during deep sleep.
				handler.postAtTime(this,SystemClock.uptimeMillis()+1000*60*60);
			}
		};
		
		// The first run happens 10 seconds (10,000 ms) after creation. onDestroy removes these
		// callbacks, which ends the loop.
		handler.postAtTime(runer, SystemClock.uptimeMillis() + 1000*10);
	}
	
	private void exitHandle(){
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(SysConfig.EXIT_ACTION);
		registerReceiver(broadcastExit, filter);
	}

	@Override
	public void onDestroy() {
		
		unregisterReceiver(broadcastExit);
		// A null token removes every pending callback and message on this handler, including the
		// self-reposting cleanup runnable.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	
}
