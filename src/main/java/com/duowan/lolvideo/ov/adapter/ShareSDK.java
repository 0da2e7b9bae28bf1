/*
 * Prepares and launches the one-key share grid for a video and shows share-related feedback. A
 * caller constructs it with a Context, which initializes the share SDK and makes this object the
 * callback of the static handler. It then calls setContent with a Bundle carrying pageUrl,
 * imageUrl, shareUrl and content, and finally showShare, which packs those values into an Intent
 * for ShareAllGird. The static handler, titleUrl and TEST_IMAGE are shared by every instance, so
 * each construction or setContent call replaces what earlier ones stored. getWeiboName stands
 * apart and turns a platform object into a display name.
 */
package com.duowan.lolvideo.ov.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.OneKeyShareCallback;
import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.ImageUtils;

import java.io.File;

/**
 * 
 * 分享
 * 
 */
public class ShareSDK implements Handler.Callback {

	/** 测试图片名称 */
	public static String TEST_IMAGE = null;

	/** 收到消息 */
	public static Handler handler;

	/** 详细地址 */
	public static String titleUrl;

	private Context context;
	/**
	 * Holds the Bundle from setContent; getShareIntent returns null while it is still unset.
	 */
	private Bundle bundle;

	public ShareSDK(Context context) {
		this.context = context;
		init();
	}

	/**
	 * The SDK is initialized first, and the static handler is rebound to this instance, so
	 * messages sent to it reach the most recently constructed ShareSDK. The Handler is tied to the
	 * constructing thread's Looper.
	 */
	private void init() {
		AbstractWeibo.initSDK(context);
		handler = new Handler(this);
	}

	public void setContent(Bundle bundle) {
		this.bundle = bundle;
		// pageUrl is reused as titleUrl, url and siteUrl in the intent, and stays readable through
		// the static field.
		titleUrl = bundle.getString("pageUrl");
		// The image path is built from the image save directory plus a local file name derived
		// from imageUrl, so the intent can carry a file path as well as the remote URL.
		TEST_IMAGE = SysConfig.getImgSavePath() + File.separator
				+ ImageUtils.getUrlLocalFileName(bundle.getString("imageUrl"));
	}

	public void showShare(boolean silentShare, String platform) {

		Intent i = getShareIntent(silentShare, platform);

		new ShareAllGird(context).show(i);
	}

	private Intent getShareIntent(boolean silentShare, String platform) {
		if (bundle == null)
			return null;

		// 在这个方法填充一些分享初始化参数
		Intent i = new Intent();

		i.putExtra("shareUrl", bundle.getString("shareUrl"));
		i.putExtra("notif_icon", R.drawable.sharesdk_desktop);

		i.putExtra("notif_title", context.getString(R.string.app_name));
		i.putExtra("address", "12345678901");
		i.putExtra("title", context.getString(R.string.share));
		i.putExtra("titleUrl", titleUrl);
		i.putExtra("text", bundle.getString("content"));
		// The same local path fills imagePath, thumbPath and appPath, while imageUrl keeps the
		// remote address.
		i.putExtra("imagePath", TEST_IMAGE);
		i.putExtra("imageUrl", bundle.getString("imageUrl"));
		i.putExtra("url", titleUrl);
		i.putExtra("thumbPath", TEST_IMAGE);
		i.putExtra("appPath", TEST_IMAGE);
		i.putExtra("comment", context.getString(R.string.share));
		i.putExtra("site", context.getString(R.string.app_name));
		i.putExtra("siteUrl", titleUrl);
		// A null platform adds no platform extra; silentShare is always written.
		if (platform != null) {
			i.putExtra("platform", platform);
		}
		i.putExtra("silent", silentShare);

		// The callback travels as a class name string rather than an object.
		i.putExtra("callback", OneKeyShareCallback.class.getName());
		return i;
	}

	/**
	 * Maps the SDK's platform name to a localized label from the application's string resources. A
	 * null weibo or null name yields null, and a name outside the list, e.g. "Email", is returned
	 * unchanged.
	 */
	public static String getWeiboName(AbstractWeibo weibo) {
		if (weibo == null) {
			return null;
		}

		String name = weibo.getName();
		if (name == null) {
			return null;
		}

		int resId = 0;
		if ("SinaWeibo".equals(name)) {
			resId = R.string.sinaweibo;
		} else if ("TencentWeibo".equals(name)) {
			resId = R.string.tencentweibo;
		} else if ("Facebook".equals(name)) {
			resId = R.string.facebook;
		} else if ("Twitter".equals(name)) {
			resId = R.string.twitter;
		} else if ("Renren".equals(name)) {
			resId = R.string.renren;
		} else if ("QZone".equals(name)) {
			resId = R.string.qzone;
		} else if ("Douban".equals(name)) {
			resId = R.string.douban;
		} else if ("Evernote".equals(name)) {
			resId = R.string.evernote;
		} else if ("NetEaseMicroBlog".equals(name)) {
			resId = R.string.neteasemicroblog;
		} else if ("SohuMicroBlog".equals(name)) {
			resId = R.string.sohumicroblog;
		} else if ("KaiXin".equals(name)) {
			resId = R.string.kaixin;
		} else if ("YouDao".equals(name)) {
			resId = R.string.youdao;
		} else if ("FourSquare".equals(name)) {
			resId = R.string.foursquare;
		} else {
			return name;
		}

		return DwApplication.getContext().getResources().getString(resId);
	}

	/**
	 * what == 1 shows a help dialog with a share tips image; any other message shows the text from
	 * its Bundle as a short toast. Returning false lets the Handler's own handleMessage run as
	 * well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// dialog 显示快捷分享帮助信息
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.ov_c_dialog_img, null, false);
			ImageView dialogImg = (ImageView) layout.findViewById(R.id.dialogImg);
			dialogImg.setImageResource(R.drawable.tips_share);

			Dialog dialog = new Dialog(context);
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			// A transparent window background leaves only the inflated image visible, and a touch
			// outside dismisses it.
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.show();

		} else {
			String text = msg.getData().getString("text");
			Toast.makeText(DwApplication.getContext(), text, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

}
