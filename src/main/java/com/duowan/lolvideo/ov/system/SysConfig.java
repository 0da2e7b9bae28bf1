/*
 * Loads settings from the bundled sys.properties asset and turns them into config values and
 * storage paths. init replaces the database file name and storage folder defaults. getParams loads
 * the file on first use and serves the interface URLs by key. The path getters pick external
 * storage when it is mounted and present, and otherwise the app's private files directory.
 */
package com.duowan.lolvideo.ov.system;

import android.os.Environment;

import com.duowan.lolvideo.DwApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SysConfig {

	public static final String DL_TAB_SHIFT="dl_tab_shift";
	
	/**
	 * init overwrites this default with the sqliteFile property, and with null if the key is
	 * absent.
	 */
	public static String sqliteFile = "lolvideo.db";

	/**
	 * Replaced by init with the local_storepath property.
	 */
	public static String localStorepath = "duowan_lolvideo";

	/**
	 * Computed once at class load from the default localStorepath, so a later value from init does
	 * not reach it.
	 */
	public static String localvideopath = localStorepath + File.separator + "videos";
	
	/**
	 * Also fixed at class load, like localvideopath.
	 */
	public final static String imagesPath = localStorepath + File.separator + "images";
	
	public final static String EXIT_ACTION="exit";
	
	
	/**
	 * Stays null until init opens the asset, which getParams uses as the signal to load.
	 */
	private static Properties properties = null;

	public static void init() {
		InputStream is = null;
		try {
			is = DwApplication.getContext().getAssets().open("sys.properties");
			// Assigned before load, so if load fails the object exists but may be only partly
			// filled.
			properties = new Properties();
			properties.load(is);
			
			sqliteFile = properties.getProperty("sqliteFile");
			localStorepath = properties.getProperty("local_storepath");
			
		} catch (IOException e) {
			// Only logged; the fields keep their earlier values.
			e.printStackTrace();
		}
	}

	public final static String getParams(String key) {
		// If the asset cannot be opened, properties stays null and the return below throws
		// NullPointerException.
		if (null == properties) {

			init();
		}
		// Null when the key is absent.
		return properties.getProperty(key);
	}

	/**
	 * 获得全部类型接口
	 */
	public static String getAllTypesIntf() {

		return getParams("data_intf_all_types");
	}

	/**
	 * 视频信息接口
	 */
	public static String getVideoInfoIntf() {

		return getParams("data_intf_videoInfo");
	}

	/**
	 * 通过分类获得视频列表接口
	 */
	public static String getVideosByTypeIntf() {

		return getParams("data_intf_byVideoType");
	}
	
	/**
	 * 优酷搜索接口
	 */
	public static String getYoukuSearchIntf() {

		return getParams("youku_search");
	}	
	
	
	/**
	 * 视频排行接口
	 */
	public static String getVideoRankIntf() {

		return getParams("date_intf_videoRank");
	}
	
	/**
	 * 获得单个真实视频接口URL
	 */
	public static String getVideoURL() {

		return getParams("getvideourl_local_server_one");
	}

	/**
	 * 获得真实视频接口URLs
	 */
	public static String getVideoURLs() {

		return getParams("getvideourl_local_server_all");
	}
	
	public static String getErrReportURLs(){
		return getParams("error_report_url");
	}
	
	/**
	 * 从二维码获得视频信息列表的接口URL
	 */
	public static String getVideoInfoByPageFromQRcode() {

		return getParams("getqrcode_videoInfo_url");
	}
	
	public static String[] getGameSearchKeys() {
		// Index 0 holds game_search_key_zh and index 1 game_search_key_en; either may be null.
		String[] keys = new String[2];
		keys[0] = getParams("game_search_key_zh");
		keys[1] = getParams("game_search_key_en");

		return keys;
	}
	
	public static String getDLSavePath(){
		
		String filepath=null;
		String rootpath = null;
		// Both the mounted state and the directory's existence must hold. With root R and the
		// defaults, the result is R/duowan_lolvideo/videos.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();

			filepath = rootpath + File.separator + localvideopath;

		} else {

			rootpath = DwApplication.getContext().getFilesDir().getAbsolutePath();
			filepath = rootpath + File.separator + localvideopath;
		}

		return filepath;
	}
	
	public static String getImgSavePath(){
		
		String filepath=null;
		String rootpath = null;
		// Same choice of root as getDLSavePath; with the defaults the result is
		// R/duowan_lolvideo/images.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			rootpath = Environment.getExternalStorageDirectory().getAbsolutePath();

			filepath = rootpath + File.separator + imagesPath;
		} else {

			rootpath = DwApplication.getContext().getFilesDir().getAbsolutePath();
			filepath = rootpath + File.separator + imagesPath;
		}

		return filepath;
	}
	
	public static String getRootPath(){
		
		String path=null;
		String rootPath=null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
				&& Environment.getExternalStorageDirectory().exists()) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

			// Reads localStorepath at call time, so it reflects init's value, unlike the two path
			// getters above.
			path = rootPath + File.separator + localStorepath;

		} else {

			rootPath = DwApplication.getContext().getFilesDir().getAbsolutePath();
			path = rootPath + File.separator + localStorepath;
		}
		return path;
	}
}
