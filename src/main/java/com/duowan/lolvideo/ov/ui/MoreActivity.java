/*
 * A page with three actions and the app's version label: check for an update, open the play
 * records, or scan a QR code. Each click is logged as an analytics event before its action.
 * Analytics session tracking follows onResume and onPause. Back is forwarded to the hosting tab
 * bar when this page runs inside one.
 */
package com.duowan.lolvideo.ov.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.company.commlib.utils.UpdateManager;
import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.qrcodescanner.QRCodeVideoActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多：检查更新、观看记录、扫描二维码、版本号
 */
public class MoreActivity extends XActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ov_more);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.visitRecords).setOnClickListener(this);
		findViewById(R.id.scanQRcode).setOnClickListener(this);
		((TextView) findViewById(R.id.about_version_code)).setText("v" + DwApplication.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			MobclickAgent.onEvent(this, "PLAY_COMMON_CHECK_VERSION");
			// The update check is delegated entirely to UpdateManager; this page only passes
			// itself and three fixed flags.
			UpdateManager.getUpdateManager().checkAppUpdateFromUM(this, false, false, true);
			break;
		case R.id.visitRecords:
			MobclickAgent.onEvent(this, "FAVOR_CLICK_LASTEST");
			startActivity(new Intent(this, PlayRecordActivity.class));
			break;
		case R.id.scanQRcode:
			MobclickAgent.onEvent(this, "INDEX_CLICK_QRCODE");
			startActivity(new Intent(this, QRCodeVideoActivity.class));
			break;
		}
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

	@Override
	public void onBackPressed() {
		// getParent is non-null only when this activity is embedded in a parent activity, and that
		// parent must be a TabBar or the cast fails. Without a parent, back behaves as usual.
		TabBar tb = (TabBar) getParent();
		if (tb != null) {
			tb.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
