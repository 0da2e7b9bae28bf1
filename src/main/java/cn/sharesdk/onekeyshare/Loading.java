/*
 * Wraps a ProgressDialog that the user cannot cancel and that starts with a default message; hide
 * keeps the dialog for a later show, while dismiss removes it.
 */
package cn.sharesdk.onekeyshare;

import android.app.ProgressDialog;
import android.content.Context;

public class Loading {
	private ProgressDialog progress;
	public Loading(Context context){
		progress = new ProgressDialog(context);
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setMessage("数据处理中...");
	}
	
	public void setText(String text){
		progress.setMessage(text);
	}
	
	public void setMainView(){
		
	}
	
	public void show(){
		progress.show();
	}
	
	public void hide(){
		progress.hide();
	}
	
	public void dismiss(){
		progress.dismiss();
	}
}
