/*
 * A base activity that gives subclasses a Loading dialog, a network check that shows a toast, and
 * an exit receiver. onCreate builds the dialog and registers the receiver for the "exit" action.
 * onDestroy unregisters it and dismisses the dialog, so loading and loaded work only between those
 * two calls.
 */
package com.duowan.lolvideo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.duowan.lolvideo.handle.BroadcastExit;
import com.duowan.lolvideo.util.ConnectionDetector;
import com.duowan.lolvideo.view.Loading;

/**
 * 实现所有Actvity的一些基础工作设置
 *
 */
public class XActivity extends Activity {
	private Loading loading;
	private BroadcastReceiver broadcastExit = new BroadcastExit(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new Loading(this);
		exitHandle();
	}
	
	public void loading(){
		loading.show();
	}
	
	public void loaded(){
		loading.hide();
	}
	
	/**
	 * Returns the ConnectionDetector result and shows a toast only when there is no connection.
	 */
	public boolean checkNetwork(){
		boolean netAvailable = new ConnectionDetector(this).isConnectingToInternet();
    	if(!netAvailable) showToast("\u7f51\u7edc\u4e0d\u597d\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u3002");
    	return netAvailable;
	}
	
	public void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 注册exit广播接收器。
	 */
	private void exitHandle(){
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("exit");   
		registerReceiver(broadcastExit, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastExit);
		loading.dismiss(); loading = null;
		super.onDestroy();
	}
}
