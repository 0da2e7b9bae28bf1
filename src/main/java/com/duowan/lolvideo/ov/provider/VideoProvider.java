/*
 * Fetches video lists and playback details from remote JSON endpoints, and keeps favorites,
 * recently played videos and per-key play records in local SQLite tables. Each network method
 * builds a URL from SysConfig and fetches it with HttpUtils.executeGetSteadily. It then parses the
 * body into Video objects. Any exception while parsing is printed and swallowed, so the list holds
 * whatever elements were parsed before it. Each database method opens a database from SqlUtils for
 * that call and closes it, and any cursor, in a finally block. saveFavorVideo runs checkFavorVideo
 * first, and saveLastestPlayVideo inserts the lastest_play_video row that savePlayProgress,
 * setVideoPlayDone and getPlayProgress later find by page_url.
 */
package com.duowan.lolvideo.ov.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.domain.VideoRecord;
import com.duowan.lolvideo.ov.domain.VideoTag;
import com.duowan.lolvideo.ov.system.SysConfig;
import com.duowan.lolvideo.ov.util.HttpUtils;
import com.duowan.lolvideo.ov.util.StringUtils;
import com.duowan.lolvideo.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoProvider {
	
	private static final String TAG = VideoProvider.class.getSimpleName();
	
	public static List<Video> queryMaybeFavor() {
		return null;
	}
	
	/**
	 * Loads the category list as a JSON array in which every element must have title, link and
	 * typeId; a missing key stops parsing and keeps only the earlier tags.
	 */
	public static List<VideoTag> queryAllTypes() {
		List<VideoTag> tags = new ArrayList<VideoTag>();
		String url = SysConfig.getAllTypesIntf();
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for(int i=0; i<ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				// typeId is read as an int and turned into text, so 7 becomes "7"; the second
				// constructor argument is always an empty string here.
				VideoTag vd = new VideoTag(obj.getString("title"), "", obj.getString("link"), obj.getInt("typeId")+"");
				tags.add(vd);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return tags;
	}
	
	/**
	 * get video by tag
	 * @param tag
	 * @return
	 * @see #queryVideosByTagX(VideoTag)
	 */
	public static List<Video> queryVideosByTag(VideoTag tag) {
		// Reads the feed at the tag's own link, whose elements use the keys title, img, url,
		// provider and SegNum rather than the keys parsed by queryVideosByTagX(String).
		List<Video> videos = new ArrayList<Video>();
		String resultStr = HttpUtils.executeGetSteadily(tag.getLink());
		try {
			JSONArray ja = new JSONArray(resultStr);
			for(int i=0; i<ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Video vd = new Video();
				vd.title = obj.getString("title");
				vd.picUrl = obj.getString("img");
				vd.pageUrl = obj.getString("url");
				vd.videoServer = 2;
				// This feed carries no vid, so vid and videoUnique are both the MD5 of the page
				// URL, and the same page always gives the same id.
				vd.videoUnique = MD5Util.MD5(vd.pageUrl);
				vd.vid = MD5Util.MD5(vd.pageUrl);
				vd.videoProvider = obj.getString("provider");
				vd.videoSegTotalNum = obj.getInt("SegNum");
				vd.videoClientType = "lolvideo";
				
				videos.add(vd);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * 获得某类型视频
	 * @param tag
	 * @return
	 */
	public static List<Video> queryVideosByTagX(VideoTag tag) {
		// The tag id is appended to the typed-videos endpoint as is, without URL encoding.
		String url = SysConfig.getVideosByTypeIntf();
		return queryVideosByTagX(url + tag.getTid());
	}
	
	/**
	 * 通用返回视频列表
	 * @param url
	 * @return
	 */
	public static List<Video> queryVideosByTagX(String url) {
		// Shared parser used by queryVideosByTagX(VideoTag) and getRank; each element needs vid,
		// v_provider, seg_num, v_name, img_url, vids_info, page_url and time, and one missing key
		// ends the loop with the earlier videos kept.
		List<Video> videos = new ArrayList<Video>();
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for(int i=0; i<ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Video vd = new Video();
				vd.videoClientType = "lolvideo";
				vd.videoServer = 2;
				// The server's vid fills both vid and videoUnique, as in searchYoukuVideos and
				// queryVideoByQRCodePageUrl.
				vd.vid = obj.getString("vid");
				vd.videoUnique = obj.getString("vid");
				vd.videoProvider = obj.getString("v_provider");
				vd.videoSegTotalNum = obj.getInt("seg_num");
				vd.title = obj.getString("v_name");
				vd.picUrl = obj.getString("img_url");
				vd.vidsInfo = obj.getString("vids_info");
				vd.pageUrl = obj.getString("page_url");
				vd.createTime = obj.getString("time");
				videos.add(vd);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return videos;
	}
	
	public static List<String> queryVideoInfo(String pageUrl) {
		// Same lookup with refresh false, so the query ends in "&refresh=false".
		return queryVideoInfo(pageUrl, false);
	}
	
	public static List<String> queryVideoInfo(String pageUrl, boolean refresh) {
		List<String> videos = new ArrayList<String>();
		// pageUrl is URL encoded, so its own query stays in the url parameter. refresh becomes the
		// text "true" or "false" in the query.
		String encodeUrl = pageUrl;
		try {
			encodeUrl = URLEncoder.encode(pageUrl, "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}
		String url = SysConfig.getVideoInfoIntf() + encodeUrl + "&refresh=" + refresh;
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			// The body is a JSON array of plain strings, added in server order; a parse failure
			// leaves the strings read so far, or an empty list.
			JSONArray ja = new JSONArray(resultStr);
			for(int i=0; i<ja.length(); i++) {
				videos.add(ja.getString(i));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	public static List<Video> getFavorVideos() {
		
		String table = "favor_video";
		// Rows come back with the newest favor_time first, the value saveFavorVideo writes at save
		// time.
		final SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		List<Video> results = new ArrayList<Video>() ;
		try {
			cursor = db.query(table, null, null, null, null, null, "favor_time desc");
			if(cursor!=null && cursor.getCount()>0) {
				// The cursor starts before the first row, so each pass moves and then reads; with
				// 3 rows it visits positions 0, 1 and 2 and stops once row 2 is last. The count
				// check keeps an empty result away from this loop.
				while(!cursor.isLast()){
					cursor.moveToNext() ;
					Video vd = new Video();
					vd.vid = cursor.getString(cursor.getColumnIndex("vid"));
					vd.title = cursor.getString(cursor.getColumnIndex("title"));
					vd.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
					vd.size = cursor.getLong(cursor.getColumnIndex("size"));
					vd.visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
					vd.pageUrl = cursor.getString(cursor.getColumnIndex("page_url"));
					vd.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					vd.videoServer = cursor.getInt(cursor.getColumnIndex("video_server")) ;
					vd.videoUnique = cursor.getString(cursor.getColumnIndex("video_unique")) ;
					vd.videoProvider = cursor.getString(cursor.getColumnIndex("video_provider")) ;
					vd.videoClientType = cursor.getString(cursor.getColumnIndex("video_clienttype")) ;
					vd.videoSegTotalNum = cursor.getInt(cursor.getColumnIndex("video_segnum")) ;
					vd.vidsInfo = cursor.getString(cursor.getColumnIndex("vids_info")) ;
					results.add(vd) ;
				}
			}
		}finally{
			if(cursor!=null) {
				cursor.close();
			}
			// A new database handle is opened for every call and closed here, so none is kept
			// between calls.
			db.close();
		}
		return results ;
	}
	
	public static boolean checkFavorVideo(Video video) {
		String table = "favor_video";
		final SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		int checkCnt = 0;
		try {
			// Favorites are matched by page_url, not vid, so two entries with different vids but
			// the same page count as one favorite.
			cursor = db.query(table, new String[]{"vid"}, "page_url=?", new String[]{video.pageUrl}, null, null, null);
			// Any number of matching rows above zero counts as favored.
			checkCnt = cursor==null?0:cursor.getCount();
		}finally{
			if(cursor!=null) {
				cursor.close();
			}
			db.close();
		}
		return checkCnt > 0 ;
	}
	
	public static void removeFavorVideoByPageUrl(List<String> pageUrls) {
		String table = "favor_video";
		SQLiteDatabase db = null ;
		try {
			db = SqlUtils.getWriteDb() ;
			// A null list deletes nothing, but the database is still opened and closed. Each URL
			// is one delete statement of its own.
			if(pageUrls != null) {
				for(String pageUrl : pageUrls) {
					db.delete(table, "page_url=?", new String[] {pageUrl});
				}
			}
		}finally {
			db.close();
		}
	}
	
	/**
	 * favor video
	 * @param video
	 * @return 1 saved, 0 already favored
	 */
	public static int saveFavorVideo(Video video) {
		String table = "favor_video";
		int cnt = 0 ;
		// An already favored page returns 0 before any write database is opened.
		if(checkFavorVideo(video)) {
			return cnt ;
		}
		
		SQLiteDatabase db = null ;
		try {
			db = SqlUtils.getWriteDb() ;
			ContentValues values = new ContentValues() ;
			values.put("vid", video.vid) ;
			values.put("title", video.title) ;
			values.put("create_time", video.createTime) ;
			values.put("size", video.size) ;
			values.put("visit_count", video.visitCount) ;
			values.put("page_url", video.pageUrl) ;
			values.put("img_url", video.picUrl) ;
			// favor_time is the current epoch milliseconds and is the sort key of getFavorVideos.
			values.put("favor_time", System.currentTimeMillis()) ;
			values.put("video_server", video.videoServer);
			values.put("video_unique", video.videoUnique);
			values.put("video_provider", video.videoProvider);
			values.put("video_clienttype", video.videoClientType);
			values.put("video_segnum", video.videoSegTotalNum);
			values.put("vids_info", video.vidsInfo);
			db.insert(table, null, values) ;
			cnt = 1 ;
		}finally {
			db.close();
		}
		return cnt ;
	}
	
	/**
	 * get lastest play videos, newest first
	 * @return
	 */
	public static List<Video> getLastestPlayVideos() {
		// Maps rows like getFavorVideos, newest play_time first; cur_url and play_progress are not
		// read here and are fetched by getPlayProgress instead.
		String table = "lastest_play_video";
		SQLiteDatabase db = SqlUtils.getReadDb() ;
		Cursor cursor = null ;
		List<Video> results = new ArrayList<Video>() ;
		try {
			cursor = db.query(table, null, null, null, null, null, "play_time desc");
			if(cursor!=null && cursor.getCount() > 0) {
				while(!cursor.isLast()) {
					cursor.moveToNext() ;
					Video vd = new Video();
					vd.vid = cursor.getString(cursor.getColumnIndex("vid"));
					vd.title = cursor.getString(cursor.getColumnIndex("title"));
					vd.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
					vd.size = cursor.getLong(cursor.getColumnIndex("size"));
					vd.visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
					vd.pageUrl = cursor.getString(cursor.getColumnIndex("page_url"));
					vd.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					vd.videoServer = cursor.getInt(cursor.getColumnIndex("video_server")) ;
					vd.videoUnique = cursor.getString(cursor.getColumnIndex("video_unique")) ;
					vd.videoProvider = cursor.getString(cursor.getColumnIndex("video_provider")) ;
					vd.videoClientType = cursor.getString(cursor.getColumnIndex("video_clienttype")) ;
					vd.videoSegTotalNum = cursor.getInt(cursor.getColumnIndex("video_segnum")) ;
					vd.vidsInfo = cursor.getString(cursor.getColumnIndex("vids_info")) ;
					results.add(vd) ;
				}
			}
		}finally {
			if(cursor!=null) {
				cursor.close();
			}
			db.close();
		}
		return results ;
	}
	
	/**
	 * Keeps the 20 newest play videos and deletes the older ones.
	 */
	public static void cleanOldPlayRecords() {
		String table = "lastest_play_video";
		SQLiteDatabase rdb = SqlUtils.getReadDb() ;
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		Cursor cursor = null ;
		try {
			// Only play_time is read, newest first, and the limit of 20 is passed to SQLite as the
			// text "20".
			cursor = rdb.query(table, new String[]{"play_time"}, null, null, null, null, "play_time desc", 20+"");
			// With fewer than 20 stored rows nothing is deleted.
			if(cursor!=null && cursor.getCount() >= 20) {
				if(cursor.moveToLast()) {
					// The last row of the limited cursor is the 20th newest. For play times 100
					// down to 81 plus 80 and 79, the cutoff is 81, and rows 80 and 79 are deleted.
					// Rows tied with the cutoff stay, so more than 20 can remain.
					wdb.delete(table, "play_time<?", new String[]{cursor.getLong(0)+""}) ;
				}
			}
		}finally {
			if(cursor!=null) {
				cursor.close();
			}
			rdb.close();
			wdb.close();
		}
	}
	
	/**
	 * save the lastest play video, or update its play time if already saved
	 * @param video
	 * @return 1
	 */
	public static int saveLastestPlayVideo(Video video) {
		String table = "lastest_play_video";
		SQLiteDatabase db = SqlUtils.getReadDb() ;
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		Cursor cursor = null ;
		int checkCnt = 0 ;
		try {
			// The lookup by page_url uses the read handle, and the insert or update that follows
			// uses the separate write handle.
			cursor = db.query(table, new String[]{"vid"}, "page_url=?", new String[]{video.pageUrl}, null, null, null);
			if(cursor != null) {
				checkCnt = cursor.getCount() ;
			}
			// For a known page only play_time changes, which moves it to the top of
			// getLastestPlayVideos. The saved cur_url and play_progress are left as they were.
			if(checkCnt > 0) {
				ContentValues values = new ContentValues() ;
				values.put("play_time", String.valueOf(System.currentTimeMillis())) ;
				wdb.update(table, values, "page_url=?", new String[]{video.pageUrl}) ;
				// Returning from inside try still runs the finally block, which closes the cursor
				// and both handles.
				return 1 ;
			}else {
				ContentValues values = new ContentValues() ;
				values.put("vid", video.vid) ;
				values.put("title", video.title) ;
				values.put("create_time", video.createTime) ;
				values.put("size", video.size) ;
				values.put("visit_count", video.visitCount) ;
				values.put("page_url", video.pageUrl) ;
				values.put("img_url", video.picUrl) ;
				values.put("video_server", video.videoServer);
				values.put("video_unique", video.videoUnique);
				values.put("video_provider", video.videoProvider);
				values.put("video_clienttype", video.videoClientType);
				values.put("video_segnum", video.videoSegTotalNum);
				values.put("vids_info", video.vidsInfo);
				// A new row gets no cur_url or play_progress here; savePlayProgress fills them
				// later.
				values.put("play_time", System.currentTimeMillis()) ;
				
				wdb.insert(table, null, values);
			}
		}finally {
			if(cursor!=null) {
				cursor.close();
			}
			db.close();
			wdb.close();
		}
		return 1 ;
	}
	
	/**
	 * serch youku video
	 * @param keyword
	 * @return list
	 */
	public static List<Video> searchYoukuVideos(String keyword, final int pageNo) {
		// If encoding failed, encodeKw would stay null and the text "null" would go into the URL.
		String encodeKw = null;
		try {
			encodeKw = URLEncoder.encode(keyword, "utf-8");
		}catch(UnsupportedEncodingException ex) {
		}
		List<Video> list = new ArrayList<Video>() ;
		// The search template from SysConfig is filled with the encoded keyword and then pageNo,
		// in that order.
		String url = String.format(SysConfig.getYoukuSearchIntf(),encodeKw, pageNo) ;
		String resultStr = HttpUtils.executeGetSteadily(url) ;
		try {
			JSONArray ja = new JSONArray(resultStr) ;
			for(int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i) ;
				Video vd = new Video() ;
				vd.videoProvider = obj.getString("v_provider") ;
				vd.vid = obj.getString("vid") ;
				vd.videoUnique = obj.getString("vid") ;
				vd.picUrl = obj.getString("img_url") ;
				vd.title = obj.getString("v_name") ;
				vd.pageUrl = obj.getString("page_url") ;
				vd.videoSegTotalNum = obj.getInt("seg_num") ;
				vd.videoClientType = "lolvideo" ;
				vd.videoServer = 2 ;
				// Parsed with the same keys as queryVideosByTagX(String) but without time, so
				// createTime stays unset.
				vd.vidsInfo = obj.getString("vids_info") ;
				list.add(vd) ;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return list ;
	}
	
	public static List<Video> getRank(String type) {
		// The rank type is appended without encoding and the response goes through the shared
		// queryVideosByTagX(String) parser.
		String url = SysConfig.getVideoRankIntf() + type;
		return queryVideosByTagX(url) ;
	}
	/**
	 * Saves the current playing seg url and progress of the video, so it can be played again from that place.
	 * @param video
	 * @param curUrl
	 */
	public static void savePlayProgress(final Video video, final String curUrl, int position) {
		// Only an existing lastest_play_video row with the same page_url is updated. If
		// saveLastestPlayVideo has not stored the video yet, no row matches and nothing is saved.
		String table = "lastest_play_video";
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		try {
			ContentValues values = new ContentValues();
			values.put("cur_url", curUrl) ;
			values.put("play_progress", position) ;
			wdb.update(table, values, "page_url=?", new String[]{video.pageUrl});
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			wdb.close();
		}
	}
	
	/**
	 * when play video ok, reset play progress
	 * @param video
	 */
	public static void setVideoPlayDone(final Video video) {
		String table = "lastest_play_video";
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		try {
			ContentValues values = new ContentValues();
			// The row itself stays, so the video is still listed in getLastestPlayVideos. Only its
			// resume data is cleared.
			values.put("play_progress", 0) ;
			values.put("cur_url", "") ;
			wdb.update(table, values, "page_url=?", new String[]{video.pageUrl});
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			wdb.close();
		}
	}
	
	/**
	 * get the last saved play progress
	 * @param video
	 * @return String:cur_url, int:play_progress, null:no data
	 */
	public static Object[] getPlayProgress(final Video video) {
		String table = "lastest_play_video";
		SQLiteDatabase rdb = SqlUtils.getReadDb() ;
		Cursor cursor = null;
		try {
			// Reads the resume data written by savePlayProgress for the row whose page_url matches
			// the video.
			cursor = rdb.query(table, new String[]{"cur_url", "play_progress"},
					"page_url=?", new String[]{video.pageUrl}, null, null, null);
			if(cursor.getCount() <= 0) {
				return null;
			}
			// Moves from before the first row onto the first match; if several rows share the
			// page_url, only the first one is used.
			cursor.moveToNext();
			// The int is boxed to an Integer, so callers cast element 0 to String and element 1 to
			// Integer.
			return new Object[]{cursor.getString(0), cursor.getInt(1)};
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			rdb.close();
		}
		// Reached only when an exception was caught above.
		return null;
	}
	
	
	public static long savePlayVideoRecord(VideoRecord vRecord) {
		String table = "playrecord_table" ;
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		Cursor cursor = null ;
		int checkCnt = 0 ;
		try {
			// Both the existence check and the write use the write handle, keyed on keyid.
			cursor = wdb.query(table, new String[]{"keyid"}, "keyid=?", new String[]{vRecord.getKeyid()}, null, null, null) ;
			if( cursor != null ) {
				checkCnt = cursor.getCount() ;
			}
			
			// An update returns the fixed value 1, while an insert returns the row id from
			// SQLiteDatabase.insert, which is -1 if the insert fails.
			if(checkCnt > 0) {
				ContentValues values = new ContentValues() ;
				values.put("keyid", vRecord.getKeyid()) ;
				values.put("last_playseg", vRecord.getLastPlaySeg()) ;
				values.put("last_play_position", vRecord.getLastPlayPosition()) ;
				// update_time is stored as the text of the epoch milliseconds and read back with
				// getLong by queryPlayVideoRecord.
				values.put("update_time", String.valueOf(System.currentTimeMillis())) ;
				wdb.update(table, values, "keyid=?", new String[]{vRecord.getKeyid()}) ;
				return 1 ;
			} else {
				ContentValues values = new ContentValues() ;
				values.put("keyid", vRecord.getKeyid()) ;
				values.put("last_playseg", vRecord.getLastPlaySeg()) ;
				values.put("last_play_position", vRecord.getLastPlayPosition()) ;
				values.put("update_time", String.valueOf(System.currentTimeMillis())) ;
				return wdb.insert(table, null, values) ;
			}
		} finally {
			if(cursor!=null) {
				cursor.close() ;
			}
			wdb.close() ;
		}
	}
	
	public static VideoRecord queryPlayVideoRecord(String keyid) {
		String table = "playrecord_table" ;
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		Cursor cursor = null ;
		VideoRecord vRecord = null ;
		int checkCnt = 0 ;
		try {
			// All columns are read so they can be looked up by name below; with no matching keyid
			// the method returns null.
			cursor = wdb.query(table, null, "keyid=?", new String[]{keyid}, null, null, null) ;
			if(cursor != null) {
				checkCnt = cursor.getCount() ;
			}

			if( checkCnt > 0 ) {
				// Only the first row for the keyid is turned into a record.
				cursor.moveToNext() ;
				vRecord = new VideoRecord() ;
				vRecord.setKeyid( cursor.getString(cursor.getColumnIndex("keyid")) ) ;
				vRecord.setLastPlaySeg( cursor.getInt(cursor.getColumnIndex("last_playseg")) ) ;
				vRecord.setLastPlayPosition( cursor.getInt(cursor.getColumnIndex("last_play_position")) ) ;
				vRecord.setLastUpdateTime( cursor.getLong(cursor.getColumnIndex("update_time")) ) ;
			}
		} finally {
			if( cursor != null ) {
				cursor.close() ;
			}
			wdb.close() ;
		}
		return vRecord ;
	}
	
	public static void deletePlayVideoRecord(String keyid) {
		String table = "playrecord_table" ;
		SQLiteDatabase wdb = SqlUtils.getWriteDb() ;
		Cursor cursor = null ;
		try {
			cursor = wdb.query(table, new String[]{"keyid"}, "keyid=?", new String[]{keyid}, null, null, null) ;
			// The delete runs only when a row with this keyid was found by the query.
			if((cursor != null ? cursor.getCount() : 0) > 0) {
				wdb.delete(table,"keyid=?", new String[]{keyid}) ;
			}
		} finally {
			if( cursor != null ) {
				cursor.close() ;
			}
			wdb.close() ;
		}
	}
	
	/**
	 * @return the Video, the server's error message, or null
	 */
	public static Object queryVideoByQRCodePageUrl(String pageUrl) {
		String url = SysConfig.getVideoInfoByPageFromQRcode();
		String encodeUrl = pageUrl;
		try {
			encodeUrl = URLEncoder.encode(pageUrl, "utf-8");
		} catch (UnsupportedEncodingException ex) {
		}
		// The encoded page URL is appended directly to the QR-code endpoint.
		String resultStr = HttpUtils.executeGetSteadily(url + encodeUrl);
		// The full response body is printed to standard output.
		System.out.println("VideoProvider.queryVideoByQRCodePageUrl():" + resultStr);
		Object o = null;
		try {
			// An empty response leaves o null, which is the third possible result.
			if(!StringUtils.isEmpty(resultStr)) {
				JSONObject obj = new JSONObject(resultStr);
				
				// The body is a single JSON object, and the presence of an "error" key decides
				// between the Video and the message.
				if(!obj.has("error")) {
					Video video = new Video();
					// o is set before the fields are read. If a later key is missing, the
					// exception is caught and this Video is returned with only the fields read up
					// to that point.
					o = video;
					video.videoClientType = "lolvideo";
					video.videoServer = 2;
					video.vid = obj.getString("vid");
					video.videoUnique = obj.getString("vid");
					video.videoProvider = obj.getString("v_provider");
					video.videoSegTotalNum = obj.getInt("seg_num");
					video.title = obj.getString("v_name");
					video.picUrl = obj.getString("img_url");
					video.vidsInfo = obj.getString("vids_info");
					video.pageUrl = obj.getString("page_url");
					video.createTime = obj.getString("time");
				} else {
					// The body is parsed again and the error value is returned as a String, so
					// callers must check the type of the result.
					o = new JSONObject(resultStr).getString("error");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
