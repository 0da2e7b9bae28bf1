/*
 * Wraps a cancelable ProgressDialog that shows a loading message taken from resources, and setText
 * replaces that message. hide keeps the dialog so it can be shown again, while dismiss removes it.
 */
package com.duowan.lolvideo.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.duowan.lolvideo.R;

public class Loading {
	private ProgressDialog	progress;

	public Loading(Context context) {
		progress = new ProgressDialog(context);
		progress.setIndeterminate(false);
		progress.setCancelable(true);
		progress.setMessage(context.getText(R.string.loadingTips));
		
	}

	public void setText(String message) {
		progress.setMessage(message);
	}

	public void setMainView() {
	}

	public void show() {
		progress.show();
	}
	
	public void hide() {
		progress.hide();
	}
	
	public void dismiss() {
		progress.dismiss();
	}
}
