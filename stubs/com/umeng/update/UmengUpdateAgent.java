// Stand-in for the Umeng update SDK: there is no update service, so a check answers "no update" (or "no wifi" when limited to wifi).
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	/**
	 * 检查更新。结果像网络回复一样稍后在主线程送达，所以之后才设置的 listener 也能收到。
	 * context 可为 null（界面不在 TabBar 里时），这时不检查网络类型。
	 */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					// the Wi-Fi-only setting counts as it stands when the answer comes
					updateListener.onUpdateReturned(updateOnlyWifi && context != null && !isWifi(context) ? 2 : 1, null);
				}
			}
		});
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// 从不有更新，所以不会自动弹框
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	// 只在有更新时调用，这里从不会发生
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	// 没有下载，所以不会回调
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}
}
