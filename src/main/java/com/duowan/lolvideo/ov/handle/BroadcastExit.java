package com.duowan.lolvideo.ov.handle;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 "exit" 广播时关闭注册它的Activity或Service（动态注册的receiver收到的context就是注册者）
 */
public class BroadcastExit extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		} else if (context instanceof Service) {
			((Service) context).stopSelf();
		}
	}
}
