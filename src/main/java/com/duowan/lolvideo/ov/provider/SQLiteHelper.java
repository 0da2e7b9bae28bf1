/*
 * Defines the app's local SQLite schema of six tables and rebuilds it when the database version
 * rises. The framework calls onCreate when the database file is new and onUpgrade when the stored
 * version is lower. Both paths create the same tables and may delete cached files under
 * SysConfig's root path, depending on the version passed to the constructor.
 */
package com.duowan.lolvideo.ov.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.DwApplication;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.FileUtils;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = SQLiteHelper.class.getSimpleName();
	Runnable mRunnable;
	/**
	 * Version given to the constructor; onCreate reads it here because onCreate receives no
	 * version argument of its own.
	 */
	private int DbVersion;

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.DbVersion = version;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.d(TAG, "DbVersion : " + DbVersion);
		// list_video and favor_video share one column set; lastest_play_video swaps favor_time for
		// play_time and adds cur_url and play_progress, while download_video adds dl_time and
		// dl_status. onUpgrade repeats these statements word for word, so a column change must be
		// made in both places.
		db.execSQL("create table list_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer,img_url text, page_url text, favor_time long, urls text);");
		db.execSQL("create table favor_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer,img_url text, page_url text, favor_time long, urls text);");
		db.execSQL("create table lastest_play_video (vid text, video_unique text, video_server integer, video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer, img_url text, page_url text, play_time long, urls text, cur_url text, play_progress integer);");
		db.execSQL("create table download_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer, img_url text, page_url text, dl_time long, urls text, dl_status integer);");
		db.execSQL("create table download_file (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, filename text, page_url text, size long, length long, dl_time long);");
		db.execSQL("create table playrecord_table (keyid text,last_playseg integer , last_play_position integer, update_time long);");
		// 8及之前清空缓存
		if (DbVersion <= 8) {
			// Example: a fresh database created with version 8 deletes the files under the root
			// path, while one created with version 9 keeps them.
			FileUtils.deleteAllFileWithRootPath(SysConfig.getRootPath(), false);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.d(TAG, "oldVersion : " + oldVersion);
		DebugLog.d(TAG, "newVersion : " + newVersion);
		// Only an upgrade to exactly DwApplication.sqliteVersion does anything; any other target
		// version leaves the old tables untouched.
		if (newVersion > oldVersion) {
			if (newVersion == DwApplication.sqliteVersion) {

				// All six tables are dropped rather than altered, so every stored row in them is
				// lost on this upgrade; "if exists" stops the drop from failing when a table is
				// absent.
				db.execSQL("drop table if exists list_video;");
				db.execSQL("drop table if exists lastest_play_video;");
				db.execSQL("drop table if exists favor_video;");
				db.execSQL("drop table if exists download_video;");
				db.execSQL("drop table if exists download_file;");
				db.execSQL("drop table if exists playrecord_table;");

				db.execSQL("create table list_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer,img_url text, page_url text, favor_time long, urls text);");
				db.execSQL("create table favor_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer,img_url text, page_url text, favor_time long, urls text);");
				db.execSQL("create table lastest_play_video (vid text, video_unique text, video_server integer, video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer, img_url text, page_url text, play_time long, urls text, cur_url text, play_progress integer);");

				db.execSQL("create table download_video (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, title text, create_time text, size long, visit_count integer, img_url text, page_url text, dl_time long, urls text, dl_status integer);");

				db.execSQL("create table download_file (vid text, video_unique text, video_server integer,video_provider text,video_clienttype text, video_segnum integer, vids_info text, filename text, page_url text, size long, length long, dl_time long);");
				db.execSQL("create table playrecord_table (keyid text,last_playseg integer , last_play_position integer, update_time long);");

				// 8之前清空缓存
				if (oldVersion < 8) {
					// Example: upgrading from version 7 deletes the cached files, while upgrading
					// from 8 keeps them, whereas onCreate also clears them for version 8.
					FileUtils.deleteAllFileWithRootPath(
							SysConfig.getRootPath(), false);
				}

			}

		}

	}
}
