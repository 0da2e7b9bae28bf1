/*
 * Wraps a ProgressDialog whose default message comes from the loadingTips string resource and
 * which the user can cancel; each method delegates to the dialog.
 */
package com.duowan.lolvideo.ov.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.duowan.lolvideo.R;

public class Loading {
	private ProgressDialog progress;

	public Loading(Context context) {
		progress = new ProgressDialog(context);
		progress.setIndeterminate(false);
		progress.setCancelable(true);
		progress.setMessage(context.getText(R.string.loadingTips));
	}

	public void setText(String str) {
		progress.setMessage(str);
	}

	public void show() {
		progress.show();
	}

	public void hide() {
		// hide only makes the dialog invisible, so show can display it again; dismiss removes it.
		progress.hide();
	}

	public void dismiss() {
		progress.dismiss();
	}

	public void cancel() {
		// Unlike dismiss, cancel also notifies any cancel listener set on the dialog before
		// dismissing it.
		progress.cancel();
	}
	
	public void setMainView(){
		
	}
}
