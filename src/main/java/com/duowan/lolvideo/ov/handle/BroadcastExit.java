/*
 * A broadcast receiver that closes the component it was built for: it finishes an Activity or
 * stops a Service. Any other kind of context is left alone.
 */
package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 "exit" 广播时关闭注册它的Activity或Service
 */
public class BroadcastExit extends BroadcastReceiver {

	private final Context owner;

	public BroadcastExit(Context owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context passed to onReceive is ignored; the owner given at construction decides what
		// is closed.
		if (owner instanceof Activity) {
			((Activity) owner).finish();
		} else if (owner instanceof Service) {
			((Service) owner).stopSelf();
		}
	}
}
