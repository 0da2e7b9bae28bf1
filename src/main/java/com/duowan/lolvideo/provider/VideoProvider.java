/*
 * Supplies video lists from remote JSON endpoints and keeps favorites and play history in the
 * local SQLite tables. Network methods fetch a response string through HttpUtils, parse it as a
 * JSON array and build Video or VideoTag objects. Any parse error is printed, and whatever was
 * built before it is returned, so callers get an empty or partial list rather than an exception.
 * Database methods open handles through SqlUtils and close them in finally blocks, and rows are
 * matched by page_url in both tables.
 */
package com.duowan.lolvideo.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.duowan.lolvideo.domain.Video;
import com.duowan.lolvideo.domain.VideoTag;
import com.duowan.lolvideo.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoProvider {
	
	/** 猜你喜欢 (走赛事分类) **/
	public static List<Video> queryMaybeFavor(){
		// Reuses the tag-name query with the fixed tag "match", so the results carry only a title,
		// an image and a page URL.
		return queryVideosByTag("match");
	}
	
	/** 查询所有标签 */
	public static List<VideoTag> queryAllTypes(){
		List<VideoTag> list = new ArrayList<VideoTag>();
		
		String url = "http://api.videohost.example:5678/do/getjson_videotags.jsp";
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				
				// Each element must have title and link; value is always empty. A missing field
				// ends parsing, keeping the tags read so far.
				VideoTag vt = new VideoTag(obj.getString("title"), "",obj.getString("link"));
				list.add(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<Video> queryVideosByTag(VideoTag tag){
		List<Video> videos = new ArrayList<Video>();
		// Requests the tag's link as given, unlike queryVideosByTagX, which prefixes it with the
		// JSON endpoint. Elements supply img and url, and no play URLs are filled in.
		String resultStr = HttpUtils.executeGetSteadily(tag.getLink());
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				
				Video vt = new Video();
				vt.title = obj.getString("title") ;
				vt.picUrl = obj.getString("img");
				vt.pageUrl = obj.getString("url");
				videos.add(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	public static List<Video> queryVideosByTagX(VideoTag tag){
		return queryVideosByTagX(tag.getRequestLink());
	}
	
	/**
	 * Shared parser for prefixed tag links and for getRank. Each element must carry title, image,
	 * link and a urls array, whose strings become the Video's play URLs.
	 */
	public static List<Video> queryVideosByTagX(String url){
		List<Video> videos = new ArrayList<Video>();
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				
				Video vt = new Video();
				vt.title = obj.getString("title") ;
				vt.picUrl = obj.getString("image");
				vt.pageUrl = obj.getString("link");
				
				// A missing urls array throws here, so that element and every later one are
				// dropped while earlier ones are kept.
				JSONArray urls = obj.getJSONArray("urls");
				vt.url = new String[urls.length()];
				for (int j = 0; j < urls.length(); j++) {
					vt.url[j] = urls.getString(j);
				}
				
				videos.add(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * 按标签名查询视频
	 */
	public static List<Video> queryVideosByTag(String tag){
		List<Video> videos = new ArrayList<Video>();
		String url = "http://cdn.videostatic.example/apiVideos.php?src=duowan&action=l&tag="+tag;
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				
				Video vt = new Video();
				vt.title = obj.getString("title") ;
				vt.picUrl = obj.getString("img");
				vt.pageUrl = obj.getString("url");
				videos.add(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * Resolves a page URL to its playable stream URLs. The page URL is UTF-8 encoded into the
	 * query, and each element of the returned JSON array is taken as one URL string.
	 */
	public static List<String> queryVideoInfo(String pageUrl){
		List<String> videos = new ArrayList<String>();
		String url = "http://api.videohost.example:5678/do/get_videourl.jsp?domain=youku&fromDomain=duowan&url=";
		try {
			url += URLEncoder.encode(pageUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				videos.add(ja.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}
	
	/**
	 * 获得收藏的视频
	 */
	public static List<Video> getFavorVideos() {
		String table = "favor_video";
		List<Video> results = new ArrayList<Video>();
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		
		try {
			// Newest favorites come first because rows are ordered by favor_time descending.
			cursor = db.query(table,null, null, null, null, null, "favor_time desc");
			// An empty table returns the empty list; the finally block still closes the cursor and
			// the database.
			if (cursor == null || cursor.getCount() <= 0){
				return results;
			}
			
			// The cursor starts before the first row, so moving once per pass and stopping after
			// the last row visits each row exactly once.
			while (!cursor.isLast()) {
				cursor.moveToNext();
				Video v = new Video();
				v.id = cursor.getString(cursor.getColumnIndex("id"));
				v.title = cursor.getString(cursor.getColumnIndex("title"));
				v.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
				v.size = cursor.getInt(cursor.getColumnIndex("size"));
				v.visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
				v.pageUrl = cursor.getString(cursor.getColumnIndex("page_url"));
				v.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
				
				// Rows saved without play URLs hold NULL in urls. Parsing that, or bad JSON,
				// throws, and the empty catch leaves url null instead of failing the whole list.
				try{
					JSONArray urlja = new JSONArray(cursor.getString(cursor.getColumnIndex("urls")));
					v.url = new String[urlja.length()];
					for (int i = 0; i < urlja.length(); i++) {
						v.url[i] = urlja.getString(i);
					}
				}catch(Exception e){
				}
				results.add(v);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return results;
	}
	
	/**
	 * Counts favorites sharing the video's page_url, so a favorite is identified by page URL, not
	 * by id; duplicates still just yield true.
	 */
	public static boolean checkFavorVideo(Video video){
		String table = "favor_video";
		int checkCnt = 0;
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		try {
			cursor = db.query(table, new String[] {"id"}, "page_url=?",new String[] { video.pageUrl}, null, null, null);
			checkCnt = cursor == null ? 0 : cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return checkCnt > 0;
	}
	
	/**
	 * 批量删除收藏的视频
	 * @param pageUrls 要删除的视频的pageUrl列表
	 */
	public static void removeFavorVideoByPageUrl(List<String> pageUrls){
		String table = "favor_video";
		SQLiteDatabase db = null;
		try{
			db = SqlUtils.getWriteDb();
			if (pageUrls == null){
				return;
			}
			
			for (String pageUrl : pageUrls) {
				db.delete(table, "page_url=?", new String[] { pageUrl});
			}
		}finally{
			db.close();
		}
	}
	
	/**
	 * 保存视频到收藏夹
	 */
	public static int saveFavorVideo(Video video) {
		String table = "favor_video";
		if (checkFavorVideo(video)) {
			return 0;
		}
		
		SQLiteDatabase db = null;
		try {
			db = SqlUtils.getWriteDb();

			ContentValues values = new ContentValues();
			values.put("id", video.id);
			values.put("title", video.title);
			values.put("create_time", video.createTime);
			values.put("size", video.size);
			values.put("visit_count", video.visitCount);
			values.put("page_url", video.pageUrl);
			values.put("img_url", video.picUrl);
			values.put("favor_time", System.currentTimeMillis());
			
			// The urls column is written only when there are play URLs, stored as JSON array text
			// that the readers parse back; otherwise it stays NULL.
			if(video.url != null && video.url.length > 0){
				JSONArray urlja = new JSONArray();
				for (String s : video.url) {
					urlja.put(s);
				}
				values.put("urls", urlja.toString());
			}
			db.insert(table, null, values);
		} finally {
			db.close();
		}
		return 1;
	}
	
	/**
	 * 获得最近播放的视频
	 */
	public static List<Video> getLastestPlayVideos() {
		String table = "lastest_play_video";
		List<Video> results = new ArrayList<Video>();
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		
		try {
			// Uses the same row-to-Video mapping as getFavorVideos, ordered by play_time so the
			// most recently played video comes first.
			cursor = db.query(table,null, null, null, null, null, "play_time desc");
			if (cursor == null || cursor.getCount() <= 0){
				return results;
			}
			
			while (!cursor.isLast()) {
				cursor.moveToNext();
				Video v = new Video();
				v.id = cursor.getString(cursor.getColumnIndex("id"));
				v.title = cursor.getString(cursor.getColumnIndex("title"));
				v.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
				v.size = cursor.getInt(cursor.getColumnIndex("size"));
				v.visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
				v.pageUrl = cursor.getString(cursor.getColumnIndex("page_url"));
				v.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
				
				try{
					JSONArray urlja = new JSONArray(cursor.getString(cursor.getColumnIndex("urls")));
					v.url = new String[urlja.length()];
					for (int i = 0; i < urlja.length(); i++) {
						v.url[i] = urlja.getString(i);
					}
				}catch(Exception e){
				}
				results.add(v);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return results;
	}
	
	/**
	 * Trims history to the 20 most recent plays: the query fetches the newest 20 play times, and
	 * the 20th is the cutoff. With 25 rows timed 1 to 25, the cursor holds 25 down to 6, so rows 1
	 * to 5 are deleted. Rows sharing the cutoff time survive because the delete uses less-than.
	 * With fewer than 20 rows, nothing is deleted.
	 */
	public static void cleanOldPlayRecords(){
		String table = "lastest_play_video";
		SQLiteDatabase rdb = SqlUtils.getReadDb();
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		Cursor cursor = null;
		int maxRecords = 20;
		try {
			cursor = rdb.query(table, new String[] {"play_time"},null, null, null, null, "play_time desc", String.valueOf(maxRecords));
			if(cursor == null || cursor.getCount() < maxRecords){
				return;
			}
			
			if(cursor.moveToLast()){
				long deleteTime = cursor.getLong(0);
				wdb.delete(table, "play_time<?", new String[]{String.valueOf(deleteTime)});
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			rdb.close();
			wdb.close();
		}
	}
	
	/**
	 * 保存视频为最近播放
	 */
	public static int saveLastestPlayVideo(Video video) {
		String table = "lastest_play_video";
		SQLiteDatabase db = SqlUtils.getReadDb();
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		Cursor cursor = null;
		int checkCnt = 0;
		try {
			cursor = db.query(table, new String[] {"id"}, "page_url=?",new String[] { video.pageUrl}, null, null, null);
			checkCnt = cursor == null ? 0 : cursor.getCount();
			
			if(checkCnt > 0){ //曾经播放过的视频，更新最近播放时间
				ContentValues values = new ContentValues();
				values.put("play_time",String.valueOf(System.currentTimeMillis()));
				wdb.update(table, values, "page_url=?", new String[] { video.pageUrl });
			}else{
				ContentValues values = new ContentValues();
				values.put("id", video.id);
				values.put("title", video.title);
				values.put("create_time", video.createTime);
				values.put("size", video.size);
				values.put("visit_count", video.visitCount);
				values.put("page_url", video.pageUrl);
				values.put("img_url", video.picUrl);
				values.put("play_time", System.currentTimeMillis());
				
				if(video.url != null && video.url.length > 0){
					JSONArray urlja = new JSONArray();
					for (String s : video.url) {
						urlja.put(s);
					}
					values.put("urls", urlja.toString());
				}
				wdb.insert(table, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			wdb.close();
		}
		return 1;
	}
	
	/**
	 * Searches by keyword and page number, with the keyword UTF-8 URL encoded. Each result needs
	 * img, title, pageUrl and urls; otherwise parsing stops there and earlier results are kept.
	 */
	public static List<Video> searchYoukuVideos(String keyword,int pageNo){
		String word = null;
		try {
			word = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		List<Video> list = new ArrayList<Video>();
		String url = "http://api.videohost.example:5678/do/search_data_v1.jsp?keyword="+word + "&pageNo=" + pageNo; 
		String resultStr = HttpUtils.executeGetSteadily(url);
		try {
			JSONArray ja = new JSONArray(resultStr);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				
				Video v = new Video();
				v.picUrl = obj.getString("img");
				v.title = obj.getString("title");
				v.pageUrl = obj.getString("pageUrl");
				
				JSONArray urls = obj.getJSONArray("urls");
				v.url = new String[urls.length()];
				for (int j = 0; j < urls.length(); j++) {
					v.url[j] = urls.getString(j);
				}
				
				list.add(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Appends the rank type to the rank endpoint and sends the response through the same parser as
	 * queryVideosByTagX(String), so each Video gets its play URLs.
	 */
	public static List<Video> getRank(String type) {
		String url = "http://api.videohost.example:5678/do/getjson_ranks.jsp?type="+type;
		return queryVideosByTagX(url);
	}
}
