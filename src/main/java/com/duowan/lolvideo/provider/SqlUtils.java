/*
 * Static access to the application-wide SQLiteHelper. One method runs a single statement inside a
 * transaction; the others hand out readable or writable databases that callers must close.
 */
package com.duowan.lolvideo.provider;

import android.database.sqlite.SQLiteDatabase;

import com.duowan.lolvideo.system.MyApplication;

public class SqlUtils {
	
	public static void executeUpdate(String sql){
		SQLiteHelper hp = MyApplication.getSQLiteHelper();
		SQLiteDatabase db = hp.getWritableDatabase();
		db.beginTransaction();
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public static SQLiteDatabase getWriteDb(){
		SQLiteHelper hp = MyApplication.getSQLiteHelper();
		return hp.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadDb(){
		SQLiteHelper hp = MyApplication.getSQLiteHelper();
		return hp.getReadableDatabase();
	}
}
