/*
 * Creates the shared SQLiteHelper and hands out databases from it, keeping the helper on
 * DwApplication so callers share one instance once initDatabase has run.
 */
package com.duowan.lolvideo.ov.provider;

import android.database.sqlite.SQLiteDatabase;

import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.ov.system.SysConfig;

public class SqlUtils {

	public static void initDatabase(Runnable run) {
		SQLiteHelper helper = new SQLiteHelper(DwApplication.getContext(),
				SysConfig.sqliteFile, null, DwApplication.sqliteVersion);
		DwApplication.setSQLiteHelper(helper);
		// Constructing the helper does not open the file; onCreate or onUpgrade runs only on the
		// first get...Database call, so this callback runs on this thread before any schema work.
		run.run();
	}

	public static void executeUpdate(String sql) {
		// Needs initDatabase to have run, since the stored helper is used here without a null
		// check.
		SQLiteHelper helper = DwApplication.getSQLiteHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		// If execSQL throws, endTransaction runs without the success mark, so the statement is
		// rolled back before the exception propagates.
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	public static SQLiteDatabase getWriteDb() {
		SQLiteHelper helper = DwApplication.getSQLiteHelper();
		// This fallback helper is not stored, so each call made before initDatabase builds a new
		// one.
		if (helper == null) {
			helper = new SQLiteHelper(DwApplication.getContext(),
					SysConfig.sqliteFile, null, DwApplication.sqliteVersion);
		}
		return helper.getWritableDatabase();
	}
	public static SQLiteDatabase getReadDb() {
		SQLiteHelper helper = DwApplication.getSQLiteHelper();
		if (helper == null) {
			helper = new SQLiteHelper(DwApplication.getContext(),
					SysConfig.sqliteFile, null, DwApplication.sqliteVersion);
		}
		return helper.getReadableDatabase();
	}
}
