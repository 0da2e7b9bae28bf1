/*
 * Provides one lazily created instance that runs an app update check through the Umeng update
 * agent. checkAppUpdateFromUM sets the agent's popup and Wi-Fi options, registers a listener, then
 * starts the check. The result arrives later in the listener, which shows the update dialog or an
 * optional toast.
 */
package com.company.commlib.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 通过友盟检查应用更新
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		// Created on first use and reused afterwards.
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * @param onlyWifi 只在wifi下检查更新
	 * @param isForce 强制更新：不受 onlyWifi 限制
	 * @param showTips 没有更新、非wifi、超时时提示用户
	 */
	public void checkAppUpdateFromUM(final Activity activity, boolean onlyWifi, boolean isForce, final boolean showTips) {
		// Auto popup is off, so the dialog appears only through the listener's status 0 branch.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// A forced check ignores onlyWifi: onlyWifi=true with isForce=true sets Wi-Fi-only to
		// false.
		UmengUpdateAgent.setUpdateOnlyWifi(onlyWifi && !isForce);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// The dialog is shown even when showTips is false.
					UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
					break;
				case 1: // has no update
					toast(activity, showTips, "当前已是最新版本");
					break;
				case 2: // none wifi
					toast(activity, showTips, "没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					toast(activity, showTips, "超时");
					break;
				// Any other status is ignored without telling the user.
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(activity);
	}

	private void toast(Activity activity, boolean showTips, String text) {
		if (showTips) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
}
