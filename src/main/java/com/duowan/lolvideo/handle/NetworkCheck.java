/*
 * Returns whether the device is online. When it is not, it shows at most one dialog offering the
 * wireless settings screen. A boolean extra on the activity's own intent records that the dialog
 * is up; it is set after showing and cleared on dismiss, so repeated checks do not stack dialogs.
 * The context must be an Activity, since it is cast both to reach the intent and to start the
 * settings screen.
 */
package com.duowan.lolvideo.handle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.duowan.lolvideo.util.ConnectionDetector;

public class NetworkCheck {
	
	public static String tips = "网络访问异常，请检查网络设置。";
	
	public static boolean check(final Context context){
		ConnectionDetector cd = new ConnectionDetector(context);
		if(!cd.isConnectingToInternet()){
			
			final Activity act = (Activity) context;
			Intent intent = act.getIntent();
			boolean isShow = intent.getBooleanExtra("networkCheckshow", false);
			
			if(!isShow){
				final AlertDialog adialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info).setMessage(tips).create();
				// The settings button closes the dialog and opens the wireless settings with
				// request code 1, so the result comes back to this activity.
				adialog.setButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
						((Activity)context).startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),1);
					}
				});
				adialog.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adialog.cancel();
					}
				});
				adialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						act.getIntent().putExtra("networkCheckshow", false);
					}
				});
				adialog.show();
				
				act.getIntent().putExtra("networkCheckshow", true);
			}
			// Offline returns false whether or not a dialog was shown this time.
			return false;
		}
		return true;
	}
	
}
