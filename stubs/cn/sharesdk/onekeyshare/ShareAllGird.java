// Stand-in for ShareSDK's one-key share grid: a plain list of the share platforms; the pick is reported to the intent's "callback" class.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.HashMap;
import java.util.Locale;

public class ShareAllGird {

	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Renren", "KaiXin", "Douban",
			"NetEaseMicroBlog", "SohuMicroBlog", "YouDao", "Evernote", "Facebook", "Twitter", "FourSquare" };
	private static final int ACTION_SHARE = 0;

	private Context context;

	public ShareAllGird(Context context) {
		this.context = context;
	}

	/** 没有分享内容（intent 为 null）时不显示 */
	public void show(Intent intent) {
		if (intent == null) {
			return;
		}
		final WeiboActionListener callback = newCallback(intent.getStringExtra("callback"));
		String[] labels = new String[PLATFORMS.length];
		for (int i = 0; i < PLATFORMS.length; i++) {
			labels[i] = text(PLATFORMS[i].toLowerCase(Locale.US), PLATFORMS[i]);
		}
		new AlertDialog.Builder(context).setTitle(text("share_to", "分享到"))
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onComplete(new AbstractWeibo(PLATFORMS[which]), ACTION_SHARE,
									new HashMap<String, Object>());
						}
					}
				}).show();
	}

	private static WeiboActionListener newCallback(String className) {
		if (className == null) {
			return null;
		}
		try {
			return (WeiboActionListener) Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按名字取应用里的字符串，没有就用 fallback */
	private String text(String name, String fallback) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : fallback;
	}
}
