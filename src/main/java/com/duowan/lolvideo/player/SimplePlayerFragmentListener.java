package com.duowan.lolvideo.player;

/**
 * Callbacks for full-screen toggles and control-bar state changes.
 */
public interface SimplePlayerFragmentListener {

	/**
	 * 全屏点击时激发的事件
	 * @param isFullScreen true为当前窗口已经进入全屏 false为当前窗口进入非全屏
	 */
	void fullScreenClick(boolean isFullScreen);
	/**
	 * 控制条状态改变事件
	 */
	void changeControlState(boolean on);

}
