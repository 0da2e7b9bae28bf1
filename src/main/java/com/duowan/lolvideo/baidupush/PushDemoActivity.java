/*
 * Shows a screen with one button. A click starts the Baidu push service with the api_key read from
 * the application meta-data, then shows a toast.
 */
package com.duowan.lolvideo.baidupush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.lolvideo.R;

/**
 * 百度推送演示：以apikey的方式启动推送服务
 */
public class PushDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.btn_init).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMetaValue returns null when the meta-data or the key is absent, and that
				// value is passed to startWork as it is.
				PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(PushDemoActivity.this, "api_key"));
				Toast.makeText(PushDemoActivity.this, "推送服务已启动", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
