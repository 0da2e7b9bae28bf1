/*
 * The application entry point. It keeps the application context and a database helper in static
 * fields for use anywhere, initialises configuration and then the database, and starts
 * DataHandleService from the callback passed to database initialisation. The version getters read
 * this app's PackageInfo through the stored context, so they work only after onCreate.
 */
package com.duowan.lolvideo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.duowan.lolvideo.ov.provider.SQLiteHelper;
import com.duowan.lolvideo.ov.provider.SqlUtils;
import com.duowan.lolvideo.ov.service.DataHandleService;
import com.duowan.lolvideo.ov.system.SysConfig;

public class DwApplication extends Application {

	public static int sqliteVersion = 8;

	private static Context con;
	private static SQLiteHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, because the static getters and the steps below depend on it.
		con = getApplicationContext();
		// 先读配置，数据库文件名来自配置
		SysConfig.init();
		// The service is started only inside this callback, not directly in onCreate.
		SqlUtils.initDatabase(new Runnable() {
			@Override
			public void run() {
				startService(new Intent(con, DataHandleService.class));
			}
		});
	}

	public static Context getContext() {
		return con;
	}

	/**
	 * Set from outside this class; getSQLiteHelper returns null until it is set.
	 */
	public static void setSQLiteHelper(SQLiteHelper dbhelper) {
		dbHelper = dbhelper;
	}

	public static SQLiteHelper getSQLiteHelper() {
		return dbHelper;
	}

	/**
	 * 获取客户端版本
	 */
	public static String getVersionName() {
		PackageInfo packInfo = getPackageInfo();
		// Returns null when the package lookup fails.
		return packInfo == null ? null : packInfo.versionName;
	}

	/**
	 * 获取客户端版本号
	 */
	public static int getVersionCode() {
		PackageInfo packInfo = getPackageInfo();
		// Returns 0 when the package lookup fails.
		return packInfo == null ? 0 : packInfo.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		PackageManager packageManager = getContext().getPackageManager();
		try {
			// Looks up this app's own package with flags 0; only the basic fields are needed.
			return packageManager.getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
