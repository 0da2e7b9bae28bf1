/*
 * Extends the library's feedback conversation screen with a back button, a version label and an
 * app update check. The check runs when the screen opens and again when the version row is tapped.
 * Lifecycle steps are logged, and back presses are handed to a hosting TabBar when present.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.commlib.utils.DebugLog;
import com.company.commlib.utils.UpdateManager;
import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;

@SuppressLint("NewApi")
/**
 * 基于友盟反馈Activity，微调样式。
 *
 */
public class FeedbackActivity extends ConversationActivity {
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	private Button back;
	private RelativeLayout checkVsLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = (TextView)findViewById(R.id.umeng_fb_title);
		TextView vs = (TextView)findViewById(R.id.umeng_fb_conversation_version_vs);
		back = (Button)findViewById(R.id.umeng_fb_back);
		checkVsLayout = (RelativeLayout) findViewById(R.id.umeng_fb_conversation_version_entry);
		// Adds the version name and code after the label's existing text.
		vs.setText(vs.getText() + "v" + DwApplication.getVersionName() + "," + DwApplication.getVersionCode());
		//开启activity时，检查是否可以升级
		UpdateManager.getUpdateManager().checkAppUpdateFromUM(this,false, false,true);
		checkVsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.i(TAG, "-----onClick()-----");
				//检查是否可以升级
				MobclickAgent.onEvent(FeedbackActivity.this, "PLAY_COMMON_CHECK_VERSION");
				UpdateManager.getUpdateManager().checkAppUpdateFromUM(FeedbackActivity.this,false, false,true);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the on-screen back button through the same tab-aware logic as the
				// hardware back key.
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onStart() {
		// The lifecycle overrides only log before calling through.
		DebugLog.d(TAG, "---onStart()---");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		DebugLog.d(TAG, "---onResume()---");
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		DebugLog.d(TAG, "---onRestart()---");
		super.onRestart();
	}
	
	@Override
	public void onBackPressed() {
		// Inside a TabBar the tab host handles back; otherwise the activity finishes as usual.
		TabBar tb = (TabBar) getParent();
		if (tb != null)
			tb.onBackPressed();
		else
			super.onBackPressed();
	}
}
