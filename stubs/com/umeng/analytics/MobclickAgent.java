// Stand-in for the Umeng analytics SDK: keeps the reported event ids in memory instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** 上报过的事件 id，按先后顺序 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	// 页面时长不统计
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
