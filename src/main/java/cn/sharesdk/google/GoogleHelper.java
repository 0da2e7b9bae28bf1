/*
 * Shares text plus a link or a local image by launching an Intent built with b.a from inside the
 * framework's AuthorizeActivity, and reports the outcome to an SSOShareListener. Callers store the
 * content with setShareData and then open the page with showPage. The framework later calls
 * onCreate, which keeps the activity and runs sendShare. The activity field is shared by
 * sendShare, dismiss and onActivityResult.
 */
package cn.sharesdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.R;
import cn.sharesdk.framework.AbstractAuthorizePage;
import cn.sharesdk.framework.AuthorizeActivity;
import cn.sharesdk.framework.AuthorizeAdapter;
import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.h;

import java.io.File;

public class GoogleHelper extends AbstractAuthorizePage {
	private Context context;
	private SSOShareListener listener;
	private String text, url, imagePath;
	private AuthorizeActivity activity;
	
	public GoogleHelper(Context context, SSOShareListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	private void sendShare(String textarg, String urlarg, String imagePatharg) {
		// Only a return value of 0 builds and launches the Intent; any other value takes the error
		// branch, which shows a toast, finishes the activity and calls onFailed.
		if (b.a(context) == 0) {
			b.a builder = new b.a();
			builder.a("text/plain");
			builder.a((CharSequence) textarg);
			// 文本里没有链接时附带url，否则附带本地图片
			if (!textarg.contains("http") && !TextUtils.isEmpty(urlarg) && urlarg.startsWith("http")) {
				builder.a(Uri.parse(urlarg));
			} else if (!TextUtils.isEmpty(imagePatharg)) {
				File file = new File(imagePatharg);
				builder.a(Uri.fromFile(file));
			}
			// Before onCreate has set the activity, nothing is launched and the listener is not
			// called.
			if (activity != null) {
				Intent intent = builder.a();
				activity.startActivityForResult(intent, 3);
			}
		} else {
			String errorMsg;
			try {
				errorMsg = context.getString(R.string.google_plus_client_inavailable);
			} catch(Throwable e) {
				h.c(e);
				int ssdkString = cn.sharesdk.framework.res.R.getStringRes(context, "google_plus_client_inavailable");
				errorMsg = context.getString(ssdkString);
			}
			
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			dismiss();
			listener.onFailed(new Throwable(errorMsg));
		}
	}
	
	public void showPage(String url) {
		super.show(url, null);
	}
	
	public void setShareData(String text, String url, String imagePath) {
		this.text = text;
		this.url = url;
		this.imagePath = imagePath;
	}
	
	public void dismiss() {
		if (activity != null) {
			activity.finish();
		}
	}

	protected RegisterView getBodyView(Context context) {
		return null;
	}

	public void onActivityResult(AuthorizeActivity authorizeActivity,
			int requestCode, int resultCode, Intent intent) {
		// The activity is finished for every result, even when the request code is not 3.
		dismiss();
		if (requestCode == 3) {
			// Any result other than RESULT_OK, including a user cancel, is reported as
			// onFailed(null), not onCancel.
			if (resultCode != Activity.RESULT_OK) {
				listener.onFailed(null);
			} else {
				listener.onComplete(null);
			}
		}
	}

	public void onCreate(AuthorizeActivity authorizeActivity, AuthorizeAdapter adapter) {
		this.activity = authorizeActivity;
		sendShare(text, url, imagePath);
	}
	
	public interface SSOShareListener {
		public void onFailed(Throwable t);
		public void onComplete(Bundle bundle);
		public void onCancel();
	}

}
