/*
 * Watches Android connectivity broadcasts and turns each one into a check that runs on a
 * background Timer thread. The receiver schedules a NetworkXTask to run at once. The task
 * refreshes the static flags isContected, is3GConnected, isWifiConnected and info, compares the
 * active network with the last seen connected state and type name, and posts a message to
 * mHandler. The handler runs on the thread that built the service, shows a toast and then sends
 * the CONNECTIVITY_CHANGE_ACTION broadcast. Bound clients reach the service through
 * NetStateServiceBinder and can register one callback, which each task run calls after its checks.
 */
package com.duowan.lolvideo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ListenNetStateService extends Service {
	protected static final String TAG = ListenNetStateService.class
			.getSimpleName();

	public static final String CONNECTIVITY_CHANGE_ACTION = "com.duowan.lolvideo.CONNECTIVITY_CHANGE_ACTION";

	private Binder binder = new NetStateServiceBinder();

	private ConnectivityManager connectivityManager;
	public static NetworkInfo info;
	public static boolean is3GConnected = false;
	public static boolean isWifiConnected = false;
	/**
	 * Last connected state seen by the task. Together with currentTypeName it decides whether a
	 * run counts as a change. With its true default and the "wifi" default, a first run on a
	 * connected Wi-Fi network posts no message.
	 */
	private boolean isConnState = true; // 用于表示网路连接状态
	private String currentTypeName = "wifi"; // 为了刚启动程序的默认网络状态
	public static boolean isContected = true;// 判断是否有网络
	private static final int NOAVAILABLE = 0;// 没有网络
	private static final int NETCHANGE = 1;// 网络改变
	/**
	 * A single Timer, so scheduled checks run one after another on its one thread, and each run
	 * sees the state left by the previous one.
	 */
	private Timer mTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		mTimer = new Timer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	class NetworkXTask extends TimerTask {
		private Context context;

		public NetworkXTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {

			// isContected is true when either the Wi-Fi or the mobile network is CONNECTED;
			// isConnectNet also refreshes the two per-type flags.
			if (isConnectNet()) {
				isContected = true;
			} else {
				isContected = false;
			}

			info = connectivityManager.getActiveNetworkInfo();
			// With no active network, NOAVAILABLE is posted on every run without comparing to the
			// stored state. The state is marked disconnected, so the next network found is
			// reported as a change.
			if (info == null) {
				isConnState = false;
				mHandler.sendEmptyMessage(NOAVAILABLE);
			} else if (isConnState != info.isConnected()
					|| !currentTypeName.equalsIgnoreCase(info.getTypeName())) {
				// The new state is stored before the availability check so the same network is not
				// reported twice. For example, a switch from WIFI to MOBILE posts NETCHANGE with
				// "MOBILE" once, and a second run on MOBILE finds no difference.
				isConnState = info.isConnected();
				currentTypeName = info.getTypeName();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d(TAG, "当前网络名称：" + name);
					mHandler.sendMessage(mHandler
							.obtainMessage(NETCHANGE, name));
				} else {
					// A changed but unavailable network posts no message, so neither a toast nor
					// the custom broadcast follows.
					isConnState = false;
					Log.d(TAG, "没有可用网络");
				}
			}

			// The callback runs on the Timer thread, not the main thread, so a listener that
			// touches views has to post back to the main thread itself.
			if (onNetworkConnectStateCallBack != null) {
				onNetworkConnectStateCallBack.getNetworkInfoState(isContected,
						info);
			}
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOAVAILABLE:
				Toast.makeText(ListenNetStateService.this,
						"当前没有可用网络", Toast.LENGTH_SHORT).show();
				break;
			case NETCHANGE:
				Toast.makeText(ListenNetStateService.this,
						"网络状态已经改变,当前网络：" + msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
			// 发送网络变化广播
			Intent intent = new Intent();
			// Every message, including unknown codes, ends in a CONNECTIVITY_CHANGE_ACTION
			// broadcast after any toast.
			intent.setAction(ListenNetStateService.CONNECTIVITY_CHANGE_ACTION);
			ListenNetStateService.this.sendBroadcast(intent);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d(TAG, "网络状态已经改变");
				// Passing a Date of now runs the check as soon as the Timer thread is free, so the
				// receiver itself does no network queries.
				mTimer.schedule(
						new NetworkXTask(ListenNetStateService.this
								.getApplicationContext()), new Date());
			} 
		}
	};

	public class NetStateServiceBinder extends Binder {
		public ListenNetStateService getService() {
			return ListenNetStateService.this;
		}
	}

	public interface NetworkConnectStateCallBack {

		public void getNetworkInfoState(boolean isContected,
				NetworkInfo networkInfo);
	}

	private NetworkConnectStateCallBack onNetworkConnectStateCallBack;

	public void setOnNetworkConnectStateCallBack(
			NetworkConnectStateCallBack onNetworkConnectStateCallBack) {
		this.onNetworkConnectStateCallBack = onNetworkConnectStateCallBack;
	}

	/**
	 * 判断是否有网
	 * 
	 * @return
	 */
	private boolean isConnectNet() {
		// Each network type is checked by its own State rather than through the active network.
		// Either Wi-Fi or mobile being CONNECTED is enough, even when the other one's info is
		// null.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNetworkInfo != null
				&& mobileNetworkInfo.getState()
						.equals(NetworkInfo.State.CONNECTED)) {
			is3GConnected = true;
		} else {
			is3GConnected = false;
		}
		if (wifiNetworkInfo != null
				&& wifiNetworkInfo.getState().equals(
						NetworkInfo.State.CONNECTED)) {
			isWifiConnected = true;
		} else {
			isWifiConnected = false;
		}
		if ((wifiNetworkInfo != null && wifiNetworkInfo.getState().equals(
				NetworkInfo.State.CONNECTED))
				|| (mobileNetworkInfo != null && mobileNetworkInfo.getState()
						.equals(NetworkInfo.State.CONNECTED))) {
			return true;
		} else {
			return false;
		}
	}
}
