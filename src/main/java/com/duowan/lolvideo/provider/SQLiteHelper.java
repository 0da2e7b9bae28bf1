/*
 * Creates and upgrades the local database holding the favorites and recent-play tables that
 * VideoProvider reads and writes. Both tables share one column layout and differ only in the
 * favor_time or play_time sort column; urls holds the play URLs as JSON array text.
 */
package com.duowan.lolvideo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.duowan.lolvideo.system.MyApplication;

public class SQLiteHelper extends SQLiteOpenHelper {
	
	public SQLiteHelper(Context context,String dbName,SQLiteDatabase.CursorFactory factory,int version){
		super(context,dbName,factory,version);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table favor_video (id text, title text, create_time text, size integer, visit_count integer, img_url text, page_url text, favor_time long, urls text);");
		db.execSQL("create table lastest_play_video (id text, title text, create_time text, size integer, visit_count integer, img_url text, page_url text, play_time long, urls text);");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only when moving to MyApplication.sqliteVersion. It then drops and recreates
		// both tables, discarding saved favorites and history; other version changes leave the
		// schema as it is.
		if(newVersion > oldVersion && newVersion == MyApplication.sqliteVersion){
			db.execSQL("drop table lastest_play_video;");
			db.execSQL("create table lastest_play_video (id text, title text, create_time text, size integer, visit_count integer, img_url text, page_url text, play_time long, urls text);");
		
			db.execSQL("drop table favor_video;");
			db.execSQL("create table favor_video (id text, title text, create_time text, size integer, visit_count integer, img_url text, page_url text, favor_time long, urls text);");
		}
	}
}
