// Stand-in for the ShareSDK framework's share platform: only its name.
package cn.sharesdk.framework;

import android.content.Context;

public class AbstractWeibo {

	private final String name;

	public AbstractWeibo(String name) {
		this.name = name;
	}

	// 没有平台配置要加载
	public static void initSDK(Context context) {
	}

	/** 平台名，如 "SinaWeibo" */
	public String getName() {
		return name;
	}
}
