/*
 * Static helpers that keep offline video download state in two SQLite tables: download_video, one
 * row per video keyed by page_url with status, size and segment metadata, and download_file, one
 * row per segment file holding bytes written (size) against bytes expected (length). Most methods
 * open their own handle from SqlUtils and close it in a finally block, so no connection is shared
 * between calls. The listing methods read video rows first and then call getCurDLInfo per video to
 * attach segment progress. Status writes go through setDLVideoStatus, which inserts through
 * addDLVideo when no row exists; addVideoFile upserts segment rows, and the remove and clean
 * methods delete rows together with local files.
 */
package com.duowan.lolvideo.ov.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.company.commlib.utils.DebugLog;
import com.duowan.lolvideo.ov.domain.DlFile;
import com.duowan.lolvideo.ov.domain.Video;
import com.duowan.lolvideo.ov.service.DownloadService;
import com.duowan.lolvideo.ov.util.ExecuteUtils;
import com.duowan.lolvideo.ov.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class DownloadProvider {

	private static final String TAG = DownloadProvider.class.getSimpleName();

	/**
	 * Returns every video row with the given dl_status, newest dl_time first, then attaches
	 * progress from getCurDLInfo using the final segment file names (isTemp false).
	 */
	public static List<Video> getDlVideos(int dlStatus) {
		String tableName = "download_video";
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		List<Video> videos = new ArrayList<Video>();
		try {
			cursor = db.query(tableName, null, "dl_status=?",
					new String[] { "" + dlStatus }, null, null,
					"dl_time desc");
			// The getCount check matters: on an empty cursor isLast is false, so the loop would
			// try to read past the end. The cursor starts before the first row, so each pass moves
			// once and stops after reading the last row.
			if (cursor != null && cursor.getCount() > 0) {
				while (!cursor.isLast()) {
					cursor.moveToNext();
					Video v = new Video();
					v.vid = cursor.getString(cursor.getColumnIndex("vid"));
					v.title = cursor.getString(cursor.getColumnIndex("title"));
					v.createTime = cursor.getString(cursor
							.getColumnIndex("create_time"));
					v.size = cursor.getLong(cursor.getColumnIndex("size"));
					v.visitCount = cursor.getInt(cursor
							.getColumnIndex("visit_count"));
					v.pageUrl = cursor.getString(cursor
							.getColumnIndex("page_url"));
					v.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					v.dlStatus = cursor.getInt(cursor.getColumnIndex("dl_status"));
					
					v.videoServer = cursor.getInt(cursor.getColumnIndex("video_server"));
					v.videoUnique = cursor.getString(cursor.getColumnIndex("video_unique"));
					v.videoProvider = cursor.getString(cursor.getColumnIndex("video_provider"));
					v.videoClientType = cursor.getString(cursor.getColumnIndex("video_clienttype"));
					v.videoSegTotalNum = cursor.getInt(cursor.getColumnIndex("video_segnum"));
					v.vidsInfo = cursor.getString(cursor.getColumnIndex("vids_info"));
					
					videos.add(v);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The handle is closed before the progress loop because getCurDLInfo opens and closes
			// its own handle.
			db.close();
		}
		for (Video v : videos) {
			long[] temp = getCurDLInfo(v, false);
			DebugLog.d(TAG, "v.dlSizeed: " + temp[0]);  
			DebugLog.d(TAG, "v.dlSize: " + temp[1]);    
			DebugLog.d(TAG, "v.dlOrder: " + temp[2]);   
			v.dlSizeed = temp[0];
            v.dlSize = temp[1];
            // temp[2] is 0 when no unfinished segment row matched, so dlOrder keeps its previous
            // value; otherwise it is the 1-based index of that segment.
            if(temp[2] > 0) {
            	v.dlOrder = (int) temp[2];
            }
		}
		return videos;
	}
	
	
	/**
	 * Same mapping as getDlVideos, but for every row whose dl_status is not 1, with progress
	 * looked up by temporary segment names (isTemp true).
	 */
	public static List<Video> getNotFinishDlVideos() {
		String tableName = "download_video";
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		List<Video> videos = new ArrayList<Video>();
		try {
			cursor = db.query(tableName, null, "dl_status<>?",
					new String[] { "1" },null, null, "dl_time desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (!cursor.isLast()) {
					cursor.moveToNext();
					Video v = new Video();
					v.vid = cursor.getString(cursor.getColumnIndex("vid"));
					v.title = cursor.getString(cursor.getColumnIndex("title"));
					v.createTime = cursor.getString(cursor
							.getColumnIndex("create_time"));
					v.size = cursor.getLong(cursor.getColumnIndex("size"));
					v.visitCount = cursor.getInt(cursor
							.getColumnIndex("visit_count"));
					v.pageUrl = cursor.getString(cursor
							.getColumnIndex("page_url"));
					v.picUrl = cursor.getString(cursor.getColumnIndex("img_url"));
					v.dlStatus = cursor.getInt(cursor.getColumnIndex("dl_status"));
					
					v.videoServer = cursor.getInt(cursor.getColumnIndex("video_server"));
					v.videoUnique = cursor.getString(cursor.getColumnIndex("video_unique"));
					v.videoProvider = cursor.getString(cursor.getColumnIndex("video_provider"));
					v.videoClientType = cursor.getString(cursor.getColumnIndex("video_clienttype"));
					v.videoSegTotalNum = cursor.getInt(cursor.getColumnIndex("video_segnum"));
					v.vidsInfo = cursor.getString(cursor.getColumnIndex("vids_info"));
					
					videos.add(v);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		for (Video v : videos) {
			long[] temp = getCurDLInfo(v, true);
			v.dlSizeed = temp[0];
            v.dlSize = temp[1];
            if(temp[2] > 0) {
            	v.dlOrder = (int) temp[2];
            }
		}
		return videos;
	}

	/**
	 * Returns {bytes in complete segments, bytes written across all segments}, counting only
	 * download_file rows for this page_url whose filename is one of the getMd5FileName names for
	 * indexes 0..videoSegTotalNum-1. Example: segments at size 100/length 100 and size 40/length
	 * 80 give {100, 140}.
	 */
	public static long[] getDLsSize(Video video) {

		long[] temp = new long[2]; 
		// Without segment info there are no names to match, so {0, 0} is returned.
		if (video.vidsInfo == null || video.videoSegTotalNum == 0) {
			return temp;
		}
		
		String tableName = "download_file"; 
		SQLiteDatabase db = SqlUtils.getReadDb() ;
		Cursor cursor = null;  
		try {
			 
			List<String> vdoFileNames = new ArrayList<String>();
			for (int i = 0; i < video.videoSegTotalNum; i++) {
				vdoFileNames.add(DownloadService.getMd5FileName(video, i));
			}
			
			cursor = db.query(tableName, new String[] { "size", "length","filename" }, "page_url=?",
					new String[] { video.pageUrl }, null, null, "dl_time desc");
			
			if (cursor != null && cursor.getCount() > 0) {
				while (!cursor.isLast()) {
					cursor.moveToNext();
					
					if(vdoFileNames.contains(cursor.getString(2))) {
						temp[1] += cursor.getLong(0);
						// A segment counts as complete only when the bytes written equal the
						// expected length.
						if (cursor.getLong(0) == cursor.getLong(1)) { 
							temp[0] += cursor.getLong(0);
						}         
					}
				}
			}
			
			// Returning inside try still runs the finally block, so the cursor and handle are
			// closed.
			return temp; 
		} catch (Exception e) {
			Log.e(DownloadProvider.class.getName(), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return temp;
	}
	
	/**
	 * Stores the total bytes written across final-named segments (index 1 of getDLsSize) as the
	 * video's size column.
	 */
	public static void resetDLedVideoSize(Video v) {
		 long[] dls = getDLsSize(v);
		String tableName = "download_video";
		SQLiteDatabase db = SqlUtils.getWriteDb();
		try {
			ContentValues values = new ContentValues();
			values.put("size", dls[1]);
			db.update(tableName, values, "page_url=?",
					new String[] { v.pageUrl });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		
	}

	/**
	 * Returns {size, length, 1-based segment index} for the unfinished segment with the oldest
	 * dl_time among this video's segment names, or all zeros when the video has no segment info or
	 * every matching row is complete.
	 */
	public static long[] getCurDLInfo(Video v, boolean isTemp) {
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		String tableName = "download_file";
		long[] temp = new long[3];
		try {
			if (v.vidsInfo != null && v.videoSegTotalNum > 0) {
				String selection = "filename=?";
				String[] whereArgs = new String[v.videoSegTotalNum]; 
				if (isTemp) {
					whereArgs[0] = DownloadService.getMd5TempFileName(v, 0);					  
				} else {
					whereArgs[0] = DownloadService.getMd5FileName(v, 0);
				}

				if (v.videoSegTotalNum > 1) {
					for (int i = 1; i < v.videoSegTotalNum; i++) {
						selection += " or filename=?";
						if (isTemp) {
							whereArgs[i] = DownloadService.getMd5TempFileName(v, i);						
						} else {
							whereArgs[i] = DownloadService.getMd5FileName(v, i);
						}
					}
				}
				
				// The parentheses keep "and size<length" applying to every alternative; without
				// them it would bind only to the last filename test.
				selection = "(" + selection + ") and size<length";

				// Ascending dl_time puts the least recently written unfinished segment first, and
				// only that first row is read.
				cursor = db.query(tableName, new String[] { "size", "length", "filename" }, selection,
						whereArgs, null, null, "dl_time");
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					temp[0] = cursor.getLong(0);
					temp[1] = cursor.getLong(1);
					
					String filename = cursor.getString(2);
					
					
					// Maps the returned filename back to its position in whereArgs to give the
					// segment order, counting from 1.
					for(int i =0;i<whereArgs.length;i++){
						if(filename.equals(whereArgs[i])){
							temp[2] = i+1;
							break;
						}
						
					}
					
					return temp;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return temp;
	}

	/**
	 * True when at least one download_video row has this page_url.
	 */
	public static boolean checkDlVideo(Video v) {
		String tableName = "download_video";
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		int checkCnt = 0;
		try {
			cursor = db.query(tableName, new String[] { "vid" }, "page_url=?",
					new String[] { v.pageUrl }, null, null, null);
			if (cursor != null) {
				checkCnt = cursor.getCount();
			}
		} finally { 
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return checkCnt > 0;
	}

	/**
	 * For each page_url, deletes the video row, then the local files named by its download_file
	 * rows, then those rows. The file names must be read before the download_file delete, or the
	 * files could no longer be found. A null list does nothing.
	 */
	public static void removeDlVideoByPageUrl(List<String> pageUrls) {
		String tableName = "download_video"; 
		SQLiteDatabase db = null;
		SQLiteDatabase rdb = null;
		try {  
			rdb = SqlUtils.getReadDb();
			db = SqlUtils.getWriteDb();
			 if(pageUrls != null) {
				  for(String v:pageUrls) {
					  DebugLog.e(TAG, "removeDlVideoByPageUrl : " + v);
					  db.delete(tableName, "page_url=?", new String[] { v }); 
					  //delete download file cache start
					   Cursor cursor = rdb.query("download_file", new String[] { "filename" }, "page_url=?",
								  new String[] { v }, null, null, null);
					   if (cursor != null && cursor.getCount() > 0) {
							  while (!cursor.isLast()) {
							        cursor.moveToNext(); 
								    File lfile = new File(DownloadService.getFilePath(cursor.getString(0)));
									 if(lfile.exists()) {
									      lfile.delete();
									 }
								}
					   }
					   cursor.close();
					  db.delete("download_file", "page_url=?", new String[] { v });  
					  //delete download file cache end
				  }
			  }		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.close();
			db.close();
		}
	}

	/**
	 * True only when the stored status equals DL_FINISH. A video without a row reports DL_DEFAULT,
	 * so it is false.
	 */
	public static boolean checkDlFilesDone(Video v) {
		if (getDLVideoStatus(v) == DownloadService.DL_FINISH) {
			return true;
		}
		return false;
	}

	/**
	 * A segment counts as done only when its row has size equal to length and the file also exists
	 * on disk.
	 */
	public static boolean checkDlFileDone(String filename) {
		String tableName = "download_file";
		SQLiteDatabase rdb = SqlUtils.getReadDb();
		Cursor cursor = null;
		try {
			cursor = rdb.query(tableName, new String[] { "filename" },
					"filename=? and size=length",
					new String[] { filename }, null, null, null);
			if (cursor.getCount() > 0) {  
			    File lfile = new File(DownloadService.getFilePath(filename));
				 return lfile.exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			rdb.close();
		}
		return false;
	}
	
	/**
	 * Checks the disk only, ignoring the database. Returns the File when it exists, or null when
	 * it is absent or the path lookup throws.
	 */
	public static File checkDlFileDoneButNoDatabaseInfo(String filename) {
		try {  
			File lfile = new File(DownloadService.getFilePath(filename));
			if(lfile.exists()){
				DebugLog.d(TAG, "local filee xists： "+lfile.getAbsolutePath());
				return lfile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * Upsert keyed by page_url. An existing row only gets dl_time and dl_status refreshed and
	 * keeps its other fields. A new row stores the full video metadata, including the segment
	 * fields that getCurDLInfo and getDLsSize later depend on.
	 */
	public static void addDLVideo(Video video, int status) {
		String tableName = "download_video";
		SQLiteDatabase rdb = SqlUtils.getReadDb();
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		try {
			Cursor cursor = rdb.query(tableName, new String[] { "vid" },
					"page_url=?", new String[] { video.pageUrl }, null, null, null);
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("dl_time", System.currentTimeMillis());
				values.put("dl_status", status);
				wdb.update(tableName, values, "page_url=?",
						new String[] { video.pageUrl });
			} else {
				ContentValues values = new ContentValues();
				values.put("vid", video.vid);
				values.put("title", video.title);
				values.put("create_time", video.createTime);
				values.put("size", video.size);
				values.put("visit_count", video.visitCount);
				values.put("page_url", video.pageUrl);
				values.put("img_url", video.picUrl);
				values.put("dl_time", System.currentTimeMillis());
				values.put("dl_status", status);
				
				values.put("video_unique", video.videoUnique);
				values.put("video_server", video.videoServer);
				values.put("video_provider", video.videoProvider);
				values.put("video_clienttype", video.videoClientType);
				values.put("video_segnum", video.videoSegTotalNum);
				values.put("vids_info", video.vidsInfo);
				
				wdb.insert(tableName, null, values);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.close();
			wdb.close();
		} 
	}

	/**
	 * Sums HttpUtils.getContentLength over every URL on the calling thread. The size column is
	 * written only when the total is positive, so a video with no URLs leaves it unchanged.
	 */
	public static void resetDLVideoSize(Video video) {
		int length = 0;
		if (video.url != null) {
			for (String url : video.url)
				length += HttpUtils.getContentLength(url);
		}
		if (length > 0) {
			String tableName = "download_video";
			SQLiteDatabase wdb = SqlUtils.getWriteDb(); 
			try {
				ContentValues values = new ContentValues();
				values.put("size", length);
				wdb.update(tableName, values, "page_url=?",
						new String[] { video.pageUrl });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wdb.close();
			}
		}
	}

	/**
	 * getDLVideoStatus returns DL_DEFAULT when no row exists, and in that case addDLVideo inserts
	 * one. A row already stored with DL_DEFAULT also takes that branch, and addDLVideo then
	 * updates the same two columns as the else branch.
	 */
	public static void setDLVideoStatus(Video video, int status) {
		DebugLog.d(TAG, "---setDLVideoStatus()--"+status);
		String tableName = "download_video";

		if (DownloadService.DL_DEFAULT == getDLVideoStatus(video)) {
			DebugLog.e(TAG, "DownloadService.DL_DEFAULT: "+DownloadService.DL_DEFAULT);
			addDLVideo(video, status);
		} else {
			SQLiteDatabase wdb = SqlUtils.getWriteDb();
			try {
				ContentValues values = new ContentValues();
				values.put("dl_status", status);
				values.put("dl_time", System.currentTimeMillis());
				wdb.update(tableName, values, "page_url=?",
						new String[] { video.pageUrl });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wdb.close();
			}
		}

	}

	/**
	 * Segment rows are looked up by the temporary name. When isFinish is set, the row's filename
	 * is rewritten to the final name in place, so later calls with the same tempFileName no longer
	 * find it and insert a new row. The video metadata columns are written only on insert.
	 */
	public static void addVideoFile(Video video, DlFile file, boolean isFinish) {
		String tableName = "download_file";
		SQLiteDatabase rdb = SqlUtils.getReadDb();
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		try {
			Cursor cursor = rdb.query(tableName, new String[] { "filename" },
					"filename=?", new String[] { file.tempFileName }, null,
					null, null);
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("page_url", video.pageUrl);
				values.put("size", file.size);
				values.put("length", file.length);
				if (isFinish) {
					values.put("filename", file.fileName);
				} else {
					values.put("filename", file.tempFileName);
				}
				values.put("dl_time", System.currentTimeMillis());
				wdb.update(tableName, values, "filename=?",
						new String[] { file.tempFileName });
			} else {
				ContentValues values = new ContentValues();
				if (isFinish) {
					values.put("filename", file.fileName);
				} else {
					values.put("filename", file.tempFileName);
				}
				values.put("page_url", video.pageUrl);
				values.put("size", file.size);
				values.put("length", file.length);
				values.put("dl_time", System.currentTimeMillis());
				
				values.put("vid", video.vid);
				values.put("video_unique", video.videoUnique);
				values.put("video_server", video.videoServer);
				values.put("video_provider", video.videoProvider);
				values.put("video_clienttype", video.videoClientType);
				values.put("video_segnum", video.videoSegTotalNum);
				values.put("vids_info", video.vidsInfo);
				
				wdb.insert(tableName, null, values);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.close();
			wdb.close();
		}
	}

	/**
	 * Moves every video row whose dl_status is 0 to DL_PAUSE and leaves the other statuses as they
	 * are.
	 */
	public static void resetDLVideoPauseStatus() {
		String tableName = "download_video";
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		try {
			ContentValues values = new ContentValues();
			values.put("dl_status", DownloadService.DL_PAUSE);
			wdb.update(tableName, values, "dl_status=?", new String[] { "0" });
		} finally {
			wdb.close();
		}
	}

	/**
	 * Reads dl_status from the first row matching page_url, or returns DL_DEFAULT when there is
	 * none. Several callers rely on that default to mean the video has no row.
	 */
	public static int getDLVideoStatus(Video v) {
		String sql = "select dl_status from download_video where page_url=?";
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { v.pageUrl });
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return DownloadService.DL_DEFAULT;
	}

	/**
	 * Runs on the HTTP executor, so it returns at once and both callbacks run on that executor's
	 * thread. The fetched URLs are stored as a JSON array string in the urls column. fail runs
	 * when nothing is returned or anything throws, including an exception thrown by success
	 * itself.
	 */
	public static void resetDLVideoUrls(final Video video,
			final Runnable success, final Runnable fail) {
		ExecuteUtils.getHttpExecutor().execute(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase wdb = null;
				try {
					List<String> urls = VideoProvider
							.queryVideoInfo(video.pageUrl);
					if (urls != null && !urls.isEmpty()) {
						String tableName = "download_video";
						// The write handle is opened only after URLs are found, which is why the
						// finally block checks it for null.
						wdb = SqlUtils.getWriteDb();
						ContentValues values = new ContentValues();
						JSONArray urlja = new JSONArray();
						for (String u : urls) {
							urlja.put(u);
						}
						values.put("urls", urlja.toString());
						wdb.update(tableName, values, "page_url=?",
								new String[] { video.pageUrl });
						if (success != null) {
							success.run();
						}
					} else {
						if (fail != null) {
							fail.run();
						}
					}
				} catch (Exception e) {
					if (fail != null) {
						fail.run();
					}
					e.printStackTrace();
				} finally {
					if (wdb != null) {
						wdb.close();
					}
				}
			}
		});
	}

	/**
	 * Any segment row whose filename contains no "-" counts as old cache. For each one, the video
	 * row with its page_url, the segment row and its local file are deleted. Then every plain file
	 * without "-" in the download directory is removed.
	 */
	public static void cleanOldDlCache() {
		String marker = "-";
		SQLiteDatabase wdb = SqlUtils.getWriteDb();
		SQLiteDatabase rdb = SqlUtils.getReadDb();
		// The marker is a fixed literal concatenated into the LIKE pattern, giving "not like
		// '%-%'".
		String sql = "select filename, page_url from download_file where filename not like '%"
				+ marker + "%'";
		Cursor cursor = null;
		try {
			cursor = rdb.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (!cursor.isLast()) {
					cursor.moveToNext();
					String filename = cursor.getString(0);
					String pageUrl = cursor.getString(1);
					wdb.delete("download_video", "page_url=?",
							new String[] { pageUrl });
					wdb.delete("download_file", "filename=?",
							new String[] { filename });
					File file = new File(DownloadService.getFilePath(filename));
					if (file.isFile() && file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
			if (wdb != null) {
				wdb.close();
			}
		}

		File dir = new File(DownloadService.getFilePath(""));
		if (dir.exists() && dir.isDirectory()) {
			File[] oldFiles = dir.listFiles();
			if (oldFiles != null) {
				for (File file : oldFiles) {
					if (file.isFile() && file.exists()
							&& !file.getName().contains(marker)) {
						file.delete();
					}
				}
			}
			// File.delete removes a directory only when it is empty, so the directory survives if
			// any file with "-" remains.
			dir.delete();
		}
	}

	/**
	 * True if the database holds a segment name without "-" or the download directory holds such a
	 * file. The database check returns early, so the directory scan runs only when no such row
	 * exists.
	 */
	public static boolean checkOldDlCache() {
		String marker = "-";
		String sql = "select filename from download_file where filename not like '%"
				+ marker + "%'";
		SQLiteDatabase db = SqlUtils.getReadDb();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		try {
			File dir = new File(DownloadService.getFilePath(""));
			if (dir.exists() && dir.isDirectory()) {
				File[] oldFiles = dir.listFiles();
				if (oldFiles != null) {
					for (File file : oldFiles) {
						if (file.isFile() && file.exists()
								&& !file.getName().contains(marker)) {
							return true;
						}
					}
				}
				// Reached only when no old file was found. It removes the directory as a side
				// effect if it is empty.
				dir.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Empties both tables in one call. Downloaded files on disk are left in place, unlike
	 * removeDlVideoByPageUrl, which deletes them.
	 */
	public static void removeAllDownloadVideos() {  
		 SQLiteDatabase db = null;
		 SQLiteDatabase rdb = null;
		 try {  
			  rdb = SqlUtils.getReadDb();
		      db = SqlUtils.getWriteDb();
		      db.delete("download_video", null, null);
		      db.delete("download_file", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.close();
			db.close();
		}
	}
}
