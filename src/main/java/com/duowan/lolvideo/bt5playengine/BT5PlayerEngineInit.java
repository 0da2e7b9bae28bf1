/*
 * Checks that both engine libraries exist in the app's files directory, and only then points
 * BVideoView at that directory. The boolean result tells callers whether the engine can be used.
 */
package com.duowan.lolvideo.bt5playengine;

import android.content.Context;

import com.baidu.cyberplayer.core.BVideoView;

import java.io.File;

/**
 * 播放引擎初始化
 */
public class BT5PlayerEngineInit {

	/**
	 * 引擎库都在时把库目录交给BVideoView，返回是否可用
	 */
	public static boolean initCyberPlayer(Context context) {
		// If either file is missing, the method returns false before BVideoView is touched.
		if (!new File(BT5PlayerEngineConstant.getPlayerCoreLibLocalFullPath(context)).exists()
				|| !new File(BT5PlayerEngineConstant.getPlayerLibLocalFullPath(context)).exists()) {
			return false;
		}
		BVideoView.setNativeLibsDirectory(BT5PlayerEngineConstant.getNativeLibsDirectory(context));
		return true;
	}
}
