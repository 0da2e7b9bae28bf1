/*
 * Shows a two-button info dialog that only its buttons can close, and reports the choice to a
 * Handler as an empty message with what set to 1 or 2.
 */
package com.duowan.lolvideo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class CommDialogUtils {

	/**
	 * 两个按钮的提示框，点击第一个按钮时 handler 收到 what=1，第二个收到 what=2
	 */
	public static void showCommDialogCallback(Context context, String btn1Text, String btn2Text, String message,
			final Handler handler) {
		final AlertDialog adialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message).create();
		// 只能通过按钮关闭，调用方总会收到1或2
		adialog.setCancelable(false);
		adialog.setButton(btn1Text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is cancelled before the message is sent, so it is already gone when
				// the handler runs; handler must be non-null, or the tap throws after the dialog
				// closes.
				adialog.cancel();
				handler.sendEmptyMessage(1);
			}
		});
		adialog.setButton2(btn2Text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adialog.cancel();
				handler.sendEmptyMessage(2);
			}
		});
		adialog.show();
	}
}
