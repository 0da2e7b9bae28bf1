/*
 * Hosts the app's main screen: a TabHost with six child activities, switched by a RadioGroup, plus
 * the receivers and service binding that live as long as the screen does. onCreate builds the
 * tabs, registers a connectivity receiver and two app-private receivers, and binds the
 * network-state service, and onDestroy undoes each of these. The selected radio id is kept in
 * curCheckedId so that onResume and onNewIntent can reselect a tab, such as the download tab when
 * launched from a download notification. The two inner receivers turn broadcasts into dialogs: one
 * offers an update and the other asks whether a download should go on.
 */
package com.duowan.lolvideo.ov.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.company.commlib.utils.DebugLog;
import com.company.commlib.utils.Update;
import com.company.commlib.utils.UpdateManager;
import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.baidupush.Utils;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.handle.DlNetworkReceiver;
import com.duowan.lolvideo.ov.handle.VideoHandler;
import com.duowan.lolvideo.ov.provider.DownloadProvider;
import com.duowan.lolvideo.service.ListenNetStateService;
import com.duowan.lolvideo.ui.FavorListActivity;
import com.duowan.lolvideo.ui.VideoListFragmentActivity;
import com.duowan.lolvideo.utils.CommDialogUtils;
import com.duowan.lolvideo.utils.MyUpdateManager;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class TabBar extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	public static final String TAG = TabBar.class.getSimpleName();
	private RadioGroup mainTab;
	/**
	 * Radio id of the tab to show, kept so onResume can click the same button again and restore
	 * the tab.
	 */
	private int curCheckedId;
	private TabHost tabhost;
	private DlNetworkReceiver downReceiver;
	/**
	 * Set only once the bound service connects, so it stays null until then.
	 */
	private ListenNetStateService receiveMsgService;
	/** 推送开关 */
	private boolean isOpenPush = true;

	public TabBar() {
		// Created here, before onCreate, because networkCheck registers this same instance and
		// onDestroy unregisters it.
		downReceiver = new DlNetworkReceiver();
	}

	/**
	 * Bound in startNetworkCheckService and unbound in onDestroy, which then clears the field.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder class, so this connection only works
			// with ListenNetStateService.
			receiveMsgService = ((ListenNetStateService.NetStateServiceBinder) service).getService();
			// 在连接上远程服务后，通知本地服务将接收到的广播信息发送到Activity
			receiveMsgService.setOnNetworkConnectStateCallBack(new ListenNetStateService.NetworkConnectStateCallBack() {
				@Override
				public void getNetworkInfoState(boolean isConnected, NetworkInfo networkInfo) {
					DebugLog.i(TAG, "---isConnected----" + isConnected);
					if (null != networkInfo) {
						DebugLog.i(TAG, "---networkInfo.getTypeName()----" + networkInfo.getTypeName());
						DebugLog.i(TAG, "---networkInfo.isAvailable()----" + networkInfo.isAvailable());
						DebugLog.i(TAG, "---networkInfo.getState()----" + networkInfo.getState());
						DebugLog.i(TAG, "---networkInfo.isConnected()----" + networkInfo.isConnected());
					}
				}
			});
		}

	};
	private BroadcastReceiver forceUpdateReceiver = new ForceUpdateReceiver();
	private BroadcastReceiver checkMemoryReceiver = new CheckMemoryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ov_tab_bar);
		tabhost = getTabHost();

		// 关闭debug日志
		DebugLog.setDebugLogging(false);

		PushSettings.enableDebugMode(getApplicationContext(), false);

		// 重置下载暂停状态
		DownloadProvider.resetDLVideoPauseStatus();

		mainTab = ((RadioGroup) findViewById(R.id.main_tab));
		mainTab.setOnCheckedChangeListener(this);
		// Defaults to the main tab; onResume acts on this value by clicking the matching radio
		// button.
		curCheckedId = R.id.radioBtnMain;
		// 从下载通知冷启动时直接进入下载页
		if ("DownloadTab".equals(getIntent().getStringExtra("download"))) {
			curCheckedId = R.id.radioBtnDL;
		}

		// Tabs are added in a fixed order, and onCheckedChanged relies on it: radio ids map to
		// indices 0 to 5 in exactly this order.
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator(getResources().getText(R.string.lastestVideos))
				.setContent(new Intent(this, VideoListFragmentActivity.class)));

		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator(getResources().getText(R.string.rank))
				.setContent(new Intent(this, RankActivity.class)));

		tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator(getResources().getText(R.string.download))
				.setContent(new Intent(this, DownloadTab.class)));

		tabhost.addTab(tabhost.newTabSpec("tab4").setIndicator(getResources().getText(R.string.myFavor))
				.setContent(new Intent(this, FavorListActivity.class)));

		tabhost.addTab(tabhost.newTabSpec("tab5").setIndicator(getResources().getText(R.string.more))
				.setContent(new Intent(this, MoreActivity.class)));

		tabhost.addTab(tabhost.newTabSpec("tab6").setIndicator(getResources().getText(R.string.feedback))
				.setContent(new Intent(this, FeedbackActivity.class)));

		// 侦听网络状态
		networkCheck();
		setForceUpdateReceiver();

		// 启动网络检查服务
		startNetworkCheckService();

		if (isOpenPush) {
			initBaiduPushApiKey();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each known radio id records itself and opens the tab at its index; the More button is
		// the only case that logs no event. Any other id, such as the -1 that clearCheck reports,
		// falls to default and leaves the tab unchanged.
		switch (checkedId) {
		case R.id.radioBtnMain:
			MobclickAgent.onEvent(this, "COMMON_CLICK_TAB_INDEX");
			curCheckedId = checkedId;
			tabhost.setCurrentTab(0);
			break;
		case R.id.radioBtnRank:
			MobclickAgent.onEvent(this, "COMMON_CLICK_TAB_RANK");
			curCheckedId = checkedId;
			tabhost.setCurrentTab(1);
			break;
		case R.id.radioBtnDL:
			MobclickAgent.onEvent(this, "COMMON_CLICK_TAB_DL");
			curCheckedId = checkedId;
			tabhost.setCurrentTab(2);
			break;
		case R.id.radioBtnFavor:
			MobclickAgent.onEvent(this, "COMMON_CLICK_TAB_FAVOR");
			curCheckedId = checkedId;
			tabhost.setCurrentTab(3);
			break;
		case R.id.radioBtnMore:
			curCheckedId = checkedId;
			tabhost.setCurrentTab(4);
			break;
		case R.id.radioBtnFB:
			MobclickAgent.onEvent(this, "COMMON_CLICK_TAB_FB");
			curCheckedId = checkedId;
			tabhost.setCurrentTab(5);
			break;
		default:
			break;
		}
	}

	public void setCheck(int checkId) {
		// Clearing first fires onCheckedChanged with -1, which is ignored; the click then checks
		// the target button and its id selects the tab.
		mainTab.clearCheck();
		findViewById(checkId).performClick();
	}

	/**
	 * 侦听网络状态
	 */
	private void networkCheck() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(downReceiver, filter);
	}

	/**
	 * 启动网络检查服务
	 */
	private void startNetworkCheckService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, ListenNetStateService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isOpenPush) {
			PushManager.activityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isOpenPush) {
			PushManager.activityStoped(this);
		}
	}

	@Override
	public void onBackPressed() {

		// Sends the user to the home screen instead of finishing, so this activity and its tabs
		// stay alive in the background.
		Intent i = new Intent(Intent.ACTION_MAIN);
		// 注意，此处一定要设置FLAG_ACTIVITY_NEW_TASK属性
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 这里一定要设置addCategory为Intent.CATEGORY_HOME
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, after a notification sets curCheckedId to radioBtnDL, this click checks the
		// download button and tab 2 opens. The null check skips ids that have no view in this
		// layout.
		RadioButton rbtn = (RadioButton) findViewById(curCheckedId);
		if (rbtn != null) {
			rbtn.performClick();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes each registration and the binding made in onCreate, before super.onDestroy.
		unregisterReceiver(downReceiver);
		unregisterReceiver(forceUpdateReceiver);
		unregisterReceiver(checkMemoryReceiver);
		unbindService(serviceConnection);
		serviceConnection = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Asks for confirmation, then broadcasts the "exit" action for any listeners and finishes
		// this screen.
		menu.add("退出应用").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new AlertDialog.Builder(TabBar.this).setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("确认退出应用吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("exit");
						sendBroadcast(intent);
						TabBar.this.finish();
					}
				}).setNegativeButton("取消", null).show();
				// Returning false leaves the menu click to the platform's normal handling after
				// the listener runs.
				return false;
			}
		});

		menu.add("检查更新").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MobclickAgent.onEvent(TabBar.this, "PLAY_COMMON_CHECK_VERSION");
				UpdateManager.getUpdateManager().checkAppUpdateFromUM(TabBar.this, false, false, true);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it rather than the launch intent.
		setIntent(intent);
		DebugLog.d(TAG, "TabBar.onNewIntent() video: " + getIntent().getSerializableExtra("video"));

		String downTab = null;
		if (getIntent() != null) {
			downTab = getIntent().getStringExtra("download");
		}
		// Only the tab is switched here; onResume, which the platform runs after onNewIntent,
		// clicks the download button so the radio group matches.
		if ("DownloadTab".equals(downTab)) {
			curCheckedId = R.id.radioBtnDL;
			tabhost.setCurrentTab(2);
		}
	}

	private void setForceUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.duowan.lolvideo.force_update.Action");
		filter.addAction("com.duowan.lolvideo.check_memory_Action");
		// Both receivers share one filter, so each one gets both the force-update and the
		// check-memory action. Each tells them apart by the extras it reads: CheckMemoryReceiver
		// acts only when a "video" extra is present, and ForceUpdateReceiver acts only on a known
		// channel or a higher version code.
		registerAppReceiver(checkMemoryReceiver, filter);
		registerAppReceiver(forceUpdateReceiver, filter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 (TIRAMISU) a receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older platforms take no
		// such flag, so there the sender must hold this app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Reacts only to a known update channel or to a version code above the installed one.
	 */
	class ForceUpdateReceiver extends BroadcastReceiver {

		AlertDialog adialog;

		@Override
		public void onReceive(Context context, Intent intent) {

			Update update = new Update();

			String updateChannel = intent.getStringExtra("ForceUpdateChannel");

			String updateUrl = intent.getStringExtra("ForceUpdateUrl");
			String updateContent = intent.getStringExtra("ForceUpdateContent");
			String apkName = intent.getStringExtra("ApkName");
			String apkVersionName = intent.getStringExtra("ApkVersionName");
			// A missing version code reads as 0, so with an installed code of 5 a broadcast
			// without it shows nothing, and this also ignores the check-memory broadcasts that
			// share the filter.
			int appVersionCode = intent.getIntExtra("AppVersionCode", 0);
			int currentVersionCode = DwApplication.getVersionCode();

			Log.i(TAG, "updateChannel: " + updateChannel);
			// These two channels hand the whole check to UpdateManager, and the extras below are
			// not read.
			if ("BothUpdate".equals(updateChannel) || "UmengUpdate".equals(updateChannel)) {
				UpdateManager.getUpdateManager().checkAppUpdateFromUM(TabBar.this, false, true, true);
			} else if (appVersionCode > currentVersionCode) {

				update.setApkName(apkName);
				update.setVersionCode(appVersionCode);
				update.setDownloadUrl(updateUrl);
				update.setVersionName(apkVersionName);
				update.setUpdateLog(updateContent);

				showForceUpdateAlertDialog(update);
			}
		}

		private void showForceUpdateAlertDialog(final Update update) {
			// Cancels a dialog that is still showing, so a repeated broadcast never stacks two
			// update dialogs.
			if (adialog != null && adialog.isShowing()) {
				adialog.cancel();
			}
			adialog = new AlertDialog.Builder(TabBar.this).create();
			// The dialog cannot be dismissed with the back key, only with its own buttons.
			adialog.setCancelable(false);
			// show() runs before the custom layout is set, because the AlertDialog builds its own
			// content when shown; setting the window content afterwards replaces it.
			adialog.show();
			Window wd = adialog.getWindow();
			wd.setContentView(R.layout.dw_update_dialog);
			Button update_ok = (Button) wd.findViewById(R.id.umeng_update_id_ok);
			Button update_cancel = (Button) wd.findViewById(R.id.umeng_update_id_cancel);
			TextView update_content = (TextView) wd.findViewById(R.id.umeng_update_content);
			ImageView wifi = (ImageView) wd.findViewById(R.id.umeng_update_wifi_indicator);

			// The wifi indicator is visible only when the shared service flag says wifi is not
			// connected.
			if (!ListenNetStateService.isWifiConnected) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				wifi.setVisibility(View.INVISIBLE);
			}
			update_content.setText(update.getUpdateLog());

			update_cancel.setEnabled(true);
			update_cancel.setVisibility(View.VISIBLE);
			update_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the built Update to the download dialog, then closes this one.
					MyUpdateManager.getUpdateManager().showDownloadDialog(TabBar.this, update);
					adialog.cancel();
				}
			});

			update_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adialog.cancel();
				}
			});
		}
	}

	/**
	 * Acts only on intents carrying a Video, and asks the user whether that video's download
	 * should continue.
	 */
	public class CheckMemoryReceiver extends BroadcastReceiver {
		AlertDialog adialog;

		@Override
		public void onReceive(Context context, Intent intent) {
			final Video video = (Video) intent.getSerializableExtra("video");
			// A missing flag reads as true, so without it choice 1 resumes the download.
			final boolean hasEnoughMemory = intent.getBooleanExtra("hasEnoughMemory", true);
			if (video != null) {
				// The Handler is created in onReceive, which runs on the main thread, so its
				// messages are handled there.
				CommDialogUtils.showCommDialogCallback(TabBar.this, "继续下载", "停止下载", video.title, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Choice 1 resumes only when there is enough memory; otherwise it stops
						// the download and tells the user to free storage.
						case 1:
							if (hasEnoughMemory) {
								VideoHandler.resumeDLForCheckMemory(TabBar.this, video);
							} else {
								VideoHandler.stopDLForCheckMemory(TabBar.this, video);
								Toast.makeText(TabBar.this, "剩余空间不够，下载停止，请清理存储空间再继续下载！", Toast.LENGTH_SHORT).show();
							}
							break;
						// Choice 2 always stops the download, whatever the memory flag says.
						case 2:
							VideoHandler.stopDLForCheckMemory(TabBar.this, video);
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * 初始化百度推送sdk
	 */
	private void initBaiduPushApiKey() {
		// 以apikey的方式登录
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
	}

}
