/*
 * Base activity for the screens: it owns a Loading overlay, offers toast and network-check
 * helpers, and lets an exit broadcast reach each instance. The receiver for the "exit" action is
 * registered in onCreate and unregistered in onDestroy, so it listens only for the lifetime of the
 * instance. The loading helpers need onCreate to have run first, because the overlay is created
 * there.
 */
package com.duowan.lolvideo.ov.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.lolvideo.ov.handle.BroadcastExit;
import com.duowan.lolvideo.ov.handle.NetworkCheck;
import com.duowan.lolvideo.ov.view.Loading;
import com.umeng.analytics.MobclickAgent;

public class XActivity extends Activity {

	private Loading loading;

	/**
	 * Built together with the activity. It is registered only in exitHandle and unregistered in
	 * onDestroy, so the two calls stay paired for each instance.
	 */
	private BroadcastReceiver broadcastExit = new BroadcastExit(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new Loading(this);
		exitHandle();
	}

	public void setLoadingText(String text) {
		loading.setText(text);
	}

	public void loading() {
		loading.show();
	}

	public void loaded() {
		loading.hide();
	}

	/**
	 * Replaces the overlay with one built on the parent activity, after cancelling the current
	 * overlay.
	 */
	public void resetLoadParent() {
		if (loading != null) {
			loading.cancel();
			loading = null;
		}
		loading = new Loading(getParent());
	}

	public boolean checkNetwork() {
		return NetworkCheck.showNetworkTips(this);
	}

	public void checkNetwork(Runnable runner, Runnable cacelRunner) {
		NetworkCheck.showNetworkTipsCallback(this, runner, cacelRunner);
	}

	public void showToast(String content) {
		showToast(content, Toast.LENGTH_SHORT);
	}

	public void showToast(String content, int duration) {
		Toast.makeText(this, content, duration).show();
	}

	public void back(View view) {
		MobclickAgent.onEvent(this, "COMMON_BACKWARD");
		finish();
	}

	private void exitHandle() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit");
		registerReceiver(broadcastExit, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastExit);
		// Dismisses whichever overlay is current, including one created by resetLoadParent.
		loading.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
