/*
 * Shows a guide overlay once per SharedPreferences file. An isFirst flag in the file named by
 * spKey records that it was shown, and tapping the overlay logs a Umeng event and removes it.
 */
package com.duowan.lolvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.ov.system.Constant;
import com.umeng.analytics.MobclickAgent;

/**
 * 首次使用时的操作引导
 */
public class AppGuideTools {

	/**
	 * 只在第一次调用时把引导层 guideLayoutId 盖到 rootViewId 上，点击引导层后移除
	 * 
	 * @param spKey 记录是否已显示过的 SharedPreferences 名称
	 */
	public static void setGuidImage(final Activity activity, int rootViewId, int guideLayoutId, int drawableId,
			String text, String spKey) {
		SharedPreferences sp = activity.getSharedPreferences(spKey, Context.MODE_PRIVATE);
		final ViewGroup root = (ViewGroup) activity.findViewById(rootViewId);
		if (!sp.getBoolean("isFirst", true)) {
			return;
		}
		// The flag is committed before the view is built, so the guide will not come back even if
		// inflating fails.
		sp.edit().putBoolean("isFirst", false).commit();
		// root must exist in the activity's current layout; here it only supplies layout params,
		// and the guide is attached to it by addView below.
		final View guide = LayoutInflater.from(activity).inflate(guideLayoutId, root, false);
		((ImageView) guide.findViewById(R.id.guide_img)).setImageResource(drawableId);
		((TextView) guide.findViewById(R.id.guide_text)).setText(text);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, Constant.UMENGEVENT_CLICK_QRCODE_GUIDE);
				root.removeView(guide);
			}
		});
		root.addView(guide);
	}
}
