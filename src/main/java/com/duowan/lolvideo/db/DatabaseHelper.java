/*
 * Opens the app's SQLite file under one fixed name, with the version chosen by the caller, and
 * creates the video list and video detail tables when the file is first made.
 */
package com.duowan.lolvideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.duowan.lolvideo.db.table.VideoDetailTable;
import com.duowan.lolvideo.db.table.VideoListTable;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static String DBNAME = "duowan_video.db";

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, DBNAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so running them again on an existing file changes
		// nothing.
		db.execSQL(VideoListTable.TABLE_CREATE_SQL);
		db.execSQL(VideoDetailTable.TABLE_CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Overriding this with an empty body replaces the default, which throws, so opening with a
	 * lower version succeeds and leaves the tables as they were.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	

}
