/*
 * Wraps one ProgressDialog built from a context that shows the app's loading-tips string; show,
 * hide and dismiss pass straight to that dialog.
 */
package com.duowan.lolvideo.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.duowan.lolvideo.R;

public class Loading {

    private ProgressDialog progress;
    
    public Loading(Context context){
        progress = new ProgressDialog(context);
        progress.setIndeterminate(false);
        // The user can cancel the dialog, for example with the back key, without the caller
        // calling dismiss.
        progress.setCancelable(true);
        progress.setMessage(context.getText(R.string.loadingTips));
    }
    
    public void show(){
        progress.show();
    }
    
    public void hide(){
        // Hiding keeps the dialog so a later show can reuse it, while dismiss removes it.
        progress.hide();
    }
    
    public void dismiss(){
        progress.dismiss();
    }

    public void setMainView() {
    }
    
}
