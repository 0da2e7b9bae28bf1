/*
 * Builds the paths of the playback engine's native libraries, all inside the app's private files
 * directory. For example, the player library sits at
 * filesDir/bt5PlayerEngine/libs/libcyberplayer.so.
 */
package com.duowan.lolvideo.bt5playengine;

import android.content.Context;

/**
 * 播放引擎的文件位置，都在应用的files目录下
 */
public class BT5PlayerEngineConstant {

	/** 引擎压缩包的文件名 */
	public static final String LIB_DOWN_FILENAME = "cyberplayer-libs.zip";

	/**
	 * BT5PlayerEngineInit requires both of these files before it treats the engine as usable.
	 */
	private static final String PLAYER_CORE_LIB = "libcyberplayer-core.so";
	private static final String PLAYER_LIB = "libcyberplayer.so";

	/**
	 * Computed anew from the context on each call; no path is cached.
	 */
	public static String getStorageDirectory(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** 引擎解压后的库目录 */
	public static String getNativeLibsDirectory(Context context) {
		return getStorageDirectory(context) + "/bt5PlayerEngine/libs";
	}

	public static String getPlayerCoreLibLocalFullPath(Context context) {
		return getNativeLibsDirectory(context) + "/" + PLAYER_CORE_LIB;
	}

	public static String getPlayerLibLocalFullPath(Context context) {
		return getNativeLibsDirectory(context) + "/" + PLAYER_LIB;
	}
}
