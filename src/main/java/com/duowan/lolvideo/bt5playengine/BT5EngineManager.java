/*
 * Abstract base for a component that installs the playback engine in the background and reports
 * whether it is installed. The constructor ignores its context.
 */
package com.duowan.lolvideo.bt5playengine;

import android.content.Context;

/**
 * 播放引擎管理：安装引擎、检查引擎是否已安装
 */
public abstract class BT5EngineManager {

	public BT5EngineManager(Context context) {
	}

	public abstract void installAsync(OnEngineListener listener);

	public abstract boolean engineInstalled();

	/**
	 * 安装结果回调：6 正在安装，7 开始安装，8 已安装
	 */
	public interface OnEngineListener {
		void onInstalled(int status);
	}
}
