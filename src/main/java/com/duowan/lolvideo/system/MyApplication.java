/*
 * Holds process-wide statics: the application context captured in onCreate, a lazily built SQLite
 * helper that DataHandleService may replace, and the installed version name read from the package
 * manager.
 */
package com.duowan.lolvideo.system;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.provider.SQLiteHelper;

public class MyApplication extends Application {

	/**
	 * Schema version given to the SQLiteHelper built here and to the one DataHandleService builds.
	 */
	public static int sqliteVersion=6;

	private static Context con;
	private static SQLiteHelper dbHelper;

	@Override
	public void onCreate() {
		con = getApplicationContext();
	}

	@Override
	public void onTerminate() {	}

	public static Context getContext() {
		return con;
	}
	
	public static void setSQLiteHelper(SQLiteHelper dbhelper){
		dbHelper=dbhelper;
	}
	
	/**
	 * Built on first use from DwApplication's context, unless DataHandleService has set one.
	 */
	public static synchronized SQLiteHelper getSQLiteHelper(){
		if (dbHelper == null) {
			dbHelper = new SQLiteHelper(DwApplication.getContext(), SysConfig.sqliteFile, null, sqliteVersion);
		}
		return  dbHelper;
	}
	
	/**
	 * 获取客户端版本
	 */
	public static String getVersionName(){
		PackageManager packageManager = getContext().getPackageManager();  
		 String versionName=null;
		// If the package lookup fails, the exception is only printed and null is returned.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
			versionName = packInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
        return versionName;
	}
}
