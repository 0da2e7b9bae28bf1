/*
 * Stores LetvVideo records in two SQLite tables, video_list_tb and video_detail_tb, through one
 * static database handle that is opened on the first getInstance call, so getInstance must run
 * before any other method. The save paths first ask isLocalByKeyId whether a row with the video_id
 * exists and then either update or insert it. Rows are mapped by hand: both times are written as
 * text in one fixed pattern, and the pay flag is read back as int equal to 1. Query methods read
 * columns by position (1 to 12, plus 13 for the play url in the detail table), so the table's
 * column order must match these indexes.
 */
package com.duowan.lolvideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.db.table.LetvVideoDetail;
import com.braroto.LetvVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DBOperator{
	private static final String TAG = DBOperator.class.getSimpleName();
	
	private static DatabaseHelper dbHelper;

	private static SQLiteDatabase db;

	private static DBOperator instance;
	
	/**
	 * One pattern both formats the times on write and parses them on read. It has second
	 * precision, so milliseconds are lost on a round trip.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	
	
	/**
	 * Only the first call uses the context. It builds the helper with version 1 and opens the
	 * handle. Later calls return the same instance whatever context they pass.
	 */
	public static synchronized DBOperator getInstance(Context context) {
		if (instance == null) {
			instance = new DBOperator();
			dbHelper = new DatabaseHelper(context, null, 1);
			// 获取可写的数据库，失败时退回只读的数据库
			try {
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				db = dbHelper.getReadableDatabase();
			}
		}
		return instance;
	}
	
	/**
	 * Joins the entries with commas and then cuts at the last comma, so ["a","b"] builds "a,b,"
	 * and returns "a,b". A null or empty list returns null. An entry that contains a comma will
	 * split into two entries when parsed back.
	 */
	private String parserThumbImgUrls(List<String> thumbUrls) {
		if (thumbUrls != null && thumbUrls.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String str : thumbUrls) {
				sb.append(str).append(",");
			}
			return sb.toString().substring(0, sb.toString().lastIndexOf(","));
		}
		return null;
	}
	
	/**
	 * Splits on commas, so "a,b" becomes [a, b]. String.split drops trailing empty pieces, and an
	 * empty string yields a list with one empty entry. Null input returns null.
	 */
	private List<String> parserThumbImgUrls(String thumbUrls) {
		if (thumbUrls != null) {
			List<String> list = new ArrayList<String>();
			String[] la = thumbUrls.split(",");
			for (String str : la) {
				list.add(str);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Only 0 maps to false. Every other value, including negatives, maps to true.
	 */
	public boolean intToBoolean(int input) {
		if (input == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Upserts each video by video_id. Any exception is swallowed and ends the loop at that video,
	 * so the videos before it stay written. A null list also ends up in the empty catch.
	 */
	public void insertLetvVideoList(List<LetvVideo> letvVideos) {
		try {
			for (LetvVideo letvVideo : letvVideos) {
				if(isLocalByKeyId("video_list_tb", "video_id = ? ", letvVideo.getVideoId())) {
					updateLetvVideo(letvVideo);
				} else {
					insertLetvVideo(letvVideo);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Both time fields are formatted before the insert, so neither may be null.
	 */
	public  void insertLetvVideo(LetvVideo letvVideo) {

		ContentValues values = new ContentValues();
		values.put("video_id", letvVideo.getVideoId());
		values.put("video_unique", letvVideo.getVideoUnique());
		values.put("video_name", letvVideo.getVideoName());
		values.put("video_img", letvVideo.getImage());
		values.put("video_is_pay", letvVideo.isPay());
		values.put("video_tag", letvVideo.getTag());
		values.put("video_desc", letvVideo.getVideoDesc());
		values.put("error_desc", letvVideo.getErrorDesc());
		values.put("video_duration", letvVideo.getVideoDuration());
		values.put("initial_size", letvVideo.getInitialSize());
		values.put("add_time", dateFormater.format(letvVideo.getAddTime()));
		values.put("complete_time", dateFormater.format(letvVideo.getCompleteTime()));

		// 调用insert()方法插入数据
		DebugLog.d(TAG, "updateLetvVideo vid： " + letvVideo.getVideoId());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. The value is only logged
		// and not returned.
		long id = db.insert("video_list_tb", null, values);
		DebugLog.d(TAG, "insertLetvVideo ： " + id);
	}
	
	/**
	 * Unlike insertLetvVideoList, this only updates. A video with no row matches zero rows and is
	 * not inserted.
	 */
	public void updatePostList(List<LetvVideo> letvVideos) {

		for (LetvVideo letvVideo : letvVideos) {
			updateLetvVideo(letvVideo);
		}
	}
	
	public  void updateLetvVideo(LetvVideo letvVideo) {
		ContentValues values = new ContentValues();
		values.put("video_id", letvVideo.getVideoId());
		values.put("video_unique", letvVideo.getVideoUnique());
		values.put("video_name", letvVideo.getVideoName());
		values.put("video_img", letvVideo.getImage());
		values.put("video_is_pay", letvVideo.isPay());
		values.put("video_tag", letvVideo.getTag());
		values.put("video_desc", letvVideo.getVideoDesc());
		values.put("error_desc", letvVideo.getErrorDesc());
		values.put("video_duration", letvVideo.getVideoDuration());
		values.put("initial_size", letvVideo.getInitialSize());
		values.put("add_time", dateFormater.format(letvVideo.getAddTime()));
		values.put("complete_time", dateFormater.format(letvVideo.getCompleteTime()));

		// 调用update()方法更新数据
		DebugLog.d(TAG, "updateLetvVideo vid： " + letvVideo.getVideoId());
		// update returns the number of rows matched, which is logged here. Every row with this
		// video_id gets the same values.
		long id = db.update("video_list_tb", values, "video_id = ?", new String[]{String.valueOf(letvVideo.getVideoId())});
		DebugLog.d(TAG, "updateLetvVideo ： " + id);
	}
	
	/**
	 * Appends to the caller's list without clearing it. Column 0 is never read. An exception, such
	 * as an unparsable time, ends the scan, and the entries added before it stay in the list.
	 */
	public void queryLetvVideoList(List<LetvVideo> letvVideoList) {
		try {
			Cursor letvVideo_cursor = db.query("video_list_tb", null, null, null, null, null, null);
			while (letvVideo_cursor.moveToNext()) {
				LetvVideo letvVideo = new LetvVideo();
				letvVideo.setVideoId(letvVideo_cursor.getString(1));
				letvVideo.setVideoUnique(letvVideo_cursor.getString(2));
				letvVideo.setVideoName(letvVideo_cursor.getString(3));
				letvVideo.setImage(letvVideo_cursor.getString(4));
				// The boolean put by the insert and update methods is stored as 1 or 0, so any
				// other stored value reads back as not paid.
				letvVideo.setPay(letvVideo_cursor.getInt(5) == 1);
				letvVideo.setTag(letvVideo_cursor.getString(6));
				letvVideo.setVideoDesc(letvVideo_cursor.getString(7));
				letvVideo.setErrorDesc(letvVideo_cursor.getString(8));
				letvVideo.setVideoDuration(letvVideo_cursor.getInt(9));
				letvVideo.setInitialSize(letvVideo_cursor.getLong(10));
				letvVideo.setAddTime(dateFormater.parse(letvVideo_cursor.getString(11)));
				letvVideo.setCompleteTime(dateFormater.parse(letvVideo_cursor.getString(12)));

				letvVideoList.add(letvVideo);
			}
			letvVideo_cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no row matches or an error occurs. If several rows share the id, each pass
	 * overwrites the result, so the last row read wins. The finally block closes the cursor on
	 * every path.
	 */
	public LetvVideo queryLetvVideoByVId(String video_id) {
		LetvVideo letvVideo = null;
		Cursor letvVideo_cursor = null;
		try {

			letvVideo_cursor = db.query("video_list_tb", null, "video_id = ?", new String[]{video_id}, null, null, null);
			
			while (letvVideo_cursor.moveToNext()) {
				letvVideo = new LetvVideo();
				letvVideo.setVideoId(letvVideo_cursor.getString(1));
				letvVideo.setVideoUnique(letvVideo_cursor.getString(2));
				letvVideo.setVideoName(letvVideo_cursor.getString(3));
				letvVideo.setImage(letvVideo_cursor.getString(4));
				letvVideo.setPay(letvVideo_cursor.getInt(5) == 1);
				letvVideo.setTag(letvVideo_cursor.getString(6));
				letvVideo.setVideoDesc(letvVideo_cursor.getString(7));
				letvVideo.setErrorDesc(letvVideo_cursor.getString(8));
				letvVideo.setVideoDuration(letvVideo_cursor.getInt(9));
				letvVideo.setInitialSize(letvVideo_cursor.getLong(10));
				letvVideo.setAddTime(dateFormater.parse(letvVideo_cursor.getString(11)));
				letvVideo.setCompleteTime(dateFormater.parse(letvVideo_cursor.getString(12)));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (letvVideo_cursor != null) {
				letvVideo_cursor.close();
			}
		}
		return letvVideo;
	}
	
	/**
	 * Generic existence test: table and arg go into the SQL text, while value is bound to the
	 * single placeholder, so arg must contain exactly one "?". Returns false both when nothing
	 * matches and when the query throws.
	 */
	public boolean isLocalByKeyId(String table, String arg, String value) {
		Cursor letvVideo_cursor = null;
		try {
			letvVideo_cursor = db.query(table, null, arg, new String[]{value}, null, null, null);
			if (letvVideo_cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (letvVideo_cursor != null) {
				letvVideo_cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when the handle was never opened or is already closed. It leaves db and
	 * instance set, so a later getInstance returns the same instance with the closed handle.
	 */
	public static void closeDataBase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * A null id is ignored. Otherwise every row with that video_id is deleted.
	 */
	public void deleteLetvVideo(String video_id) {
		if (video_id == null) {
			return;
		}
		db.delete("video_list_tb", "video_id = ?", new String[]{video_id});
	}
	
	//LetvVideoDetail数据库相关操作
	public void saveLetvVideoDetail(LetvVideo letvVideo) {
		if(isLocalByKeyId("video_detail_tb", "video_id = ? ", letvVideo.getVideoId())) {
			updateLetvVideoDetail(letvVideo, null);
		} else {
			insertLetvVideoDetail(letvVideo);
		}
	}
	
	/**
	 * video_play_url is not written here. A new detail row gets its url only through
	 * updateLetvVideoDetail with a non-empty value.
	 */
	public  void insertLetvVideoDetail(LetvVideo letvVideo) {

		ContentValues values = new ContentValues();
		values.put("video_id", letvVideo.getVideoId());
		values.put("video_unique", letvVideo.getVideoUnique());
		values.put("video_name", letvVideo.getVideoName());
		values.put("video_img", letvVideo.getImage());
		values.put("video_is_pay", letvVideo.isPay());
		values.put("video_tag", letvVideo.getTag());
		values.put("video_desc", letvVideo.getVideoDesc());
		values.put("error_desc", letvVideo.getErrorDesc());
		values.put("video_duration", letvVideo.getVideoDuration());
		values.put("initial_size", letvVideo.getInitialSize());
		values.put("add_time", dateFormater.format(letvVideo.getAddTime()));
		values.put("complete_time", dateFormater.format(letvVideo.getCompleteTime()));
		// 调用insert()方法插入数据
		DebugLog.d(TAG, "updateLetvVideo vid： " + letvVideo.getVideoId());
		long id = db.insert("video_detail_tb", null, values);
		DebugLog.d(TAG, "insertLetvVideo ： " + id);
	}
	
	public  void updateLetvVideoDetail(LetvVideo letvVideo, String play_url) {
		ContentValues values = new ContentValues();
		values.put("video_id", letvVideo.getVideoId());
		values.put("video_unique", letvVideo.getVideoUnique());
		values.put("video_name", letvVideo.getVideoName());
		values.put("video_img", letvVideo.getImage());
		values.put("video_is_pay", letvVideo.isPay());
		values.put("video_tag", letvVideo.getTag());
		values.put("video_desc", letvVideo.getVideoDesc());
		values.put("error_desc", letvVideo.getErrorDesc());
		values.put("video_duration", letvVideo.getVideoDuration());
		values.put("initial_size", letvVideo.getInitialSize());
		values.put("add_time", dateFormater.format(letvVideo.getAddTime()));
		values.put("complete_time", dateFormater.format(letvVideo.getCompleteTime()));
		// Only a non-null, non-empty url is put into the values, so null or "" keeps the stored
		// url rather than blanking it.
		if(play_url != null && !"".equals(play_url)) {
			values.put("video_play_url", play_url);
		}

		// 调用update()方法更新数据
		DebugLog.d(TAG, "updateLetvVideo vid： " + letvVideo.getVideoId());
		long id = db.update("video_detail_tb", values, "video_id = ?", new String[]{String.valueOf(letvVideo.getVideoId())});
		DebugLog.d(TAG, "updateLetvVideo ： " + id);
	}

	/**
	 * The list is typed as LetvVideo but receives LetvVideoDetail objects, which also carry the
	 * play url from column 13. As with the list table, a failure partway through keeps the entries
	 * already added.
	 */
	public void queryLetvVideoDetail(List<LetvVideo> letvVideoDetails) {
		try {
			Cursor letvVideo_cursor = db.query("video_detail_tb", null, null, null, null, null, null);
			while (letvVideo_cursor.moveToNext()) {
				LetvVideoDetail letvVideoDetail = new LetvVideoDetail();
				letvVideoDetail.setVideoId(letvVideo_cursor.getString(1));
				letvVideoDetail.setVideoUnique(letvVideo_cursor.getString(2));
				letvVideoDetail.setVideoName(letvVideo_cursor.getString(3));
				letvVideoDetail.setImage(letvVideo_cursor.getString(4));
				letvVideoDetail.setPay(letvVideo_cursor.getInt(5) == 1);
				letvVideoDetail.setTag(letvVideo_cursor.getString(6));
				letvVideoDetail.setVideoDesc(letvVideo_cursor.getString(7));
				letvVideoDetail.setErrorDesc(letvVideo_cursor.getString(8));
				letvVideoDetail.setVideoDuration(letvVideo_cursor.getInt(9));
				letvVideoDetail.setInitialSize(letvVideo_cursor.getLong(10));
				letvVideoDetail.setAddTime(dateFormater.parse(letvVideo_cursor.getString(11)));
				letvVideoDetail.setCompleteTime(dateFormater.parse(letvVideo_cursor.getString(12)));
				letvVideoDetail.setPlay_url(letvVideo_cursor.getString(13));

				letvVideoDetails.add(letvVideoDetail);
			}
			letvVideo_cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as queryLetvVideoByVId on the detail table: null on no match or error, the last
	 * matching row wins, and the cursor is always closed.
	 */
	public LetvVideoDetail queryLetvVideoDetailByVId(String video_id) {
		LetvVideoDetail letvVideo = null;
		Cursor letvVideo_cursor = null;
		try {

			letvVideo_cursor = db.query("video_detail_tb", null, "video_id = ?", new String[]{video_id}, null, null, null);
			
			while (letvVideo_cursor.moveToNext()) {
				letvVideo = new LetvVideoDetail();
				letvVideo.setVideoId(letvVideo_cursor.getString(1));
				letvVideo.setVideoUnique(letvVideo_cursor.getString(2));
				letvVideo.setVideoName(letvVideo_cursor.getString(3));
				letvVideo.setImage(letvVideo_cursor.getString(4));
				letvVideo.setPay(letvVideo_cursor.getInt(5) == 1);
				letvVideo.setTag(letvVideo_cursor.getString(6));
				letvVideo.setVideoDesc(letvVideo_cursor.getString(7));
				letvVideo.setErrorDesc(letvVideo_cursor.getString(8));
				letvVideo.setVideoDuration(letvVideo_cursor.getInt(9));
				letvVideo.setInitialSize(letvVideo_cursor.getLong(10));
				letvVideo.setAddTime(dateFormater.parse(letvVideo_cursor.getString(11)));
				letvVideo.setCompleteTime(dateFormater.parse(letvVideo_cursor.getString(12)));
				letvVideo.setPlay_url(letvVideo_cursor.getString(13));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (letvVideo_cursor != null) {
				letvVideo_cursor.close();
			}
		}
		return letvVideo;
	}
	
	/**
	 * A null id is ignored. Otherwise only the detail rows are removed, and video_list_tb is left
	 * as it is.
	 */
	public void deleteLetvVideoDetail(String video_id) {
		if (video_id == null) {
			return;
		}
		db.delete("video_detail_tb", "video_id = ?", new String[]{video_id});
	}

}
