/*
 * Names the video list table, its thirteen columns with cursor positions 0 to 12, and the CREATE
 * statement that DatabaseHelper.onCreate runs. It differs from the other tables here in storing
 * initial_size as INTEGER and the two times as VARCHAR, which SQLite treats as TEXT. It has no
 * play URL column. The position constants are valid only while dbColumns keeps its order.
 */
package com.duowan.lolvideo.db.table;

public class VideoListTable extends DBTableCommon{
	
	public static final String TABLE_NAME = "video_list_tb";
	
	public static final String VIDEO_ID = "video_id";//视频id
	public static final int COLUMN_VIDEO_ID = 1;//视频id下标
	
	public static final String VIDEO_UNIQUE = "video_unique";//视频唯一标识
	public static final int COLUMN_VIDEO_UNIQUE = 2;//视频唯一标识下标
	
	public static final String VIDEO_NAME = "video_name";//视频名称
	public static final int COLUMN_VIDEO_NAME = 3;//视频名称下标
	
	public static final String VIDEO_IMG = "video_img";//视频图片
	public static final int COLUMN_VIDEO_IMG = 4;//视频图片下标
	
	public static final String VIDEO_IS_PAY = "video_is_pay";//视频是否收费
	public static final int COLUMN_VIDEO_IS_PAY = 5;//视频是否收费下标
	
	public static final String VIDEO_TAG = "video_tag";//视频标签
	public static final int COLUMN_VIDEO_TAG = 6;//视频标签下标
	
	public static final String VIDEO_DESC = "video_desc";//视频描述
	public static final int COLUMN_VIDEO_DESC = 7;//视频描述下标
	
	public static final String ERROR_DESC = "error_desc";//视频错误描述
	public static final int COLUMN_ERROR_DESC = 8;//视频错误描述下标
	
	public static final String VIDEO_DURATION = "video_duration";//视频时长
	public static final int COLUMN_VIDEO_DURATION = 9;//视频时长下标
	
	public static final String INITIAL_SIZE = "initial_size";//视频大小
	public static final int COLUMN_INITIAL_SIZE = 10;//视频大小下标
	
	public static final String ADD_TIME = "add_time";//视频添加时间
	public static final int COLUMN_ADD_TIME = 11;//视频添加时间下标
	
	public static final String COMPLETE_TIME = "complete_time";//视频完成时间
	public static final int COLUMN_COMPLETE_TIME = 12;//视频完成时间下标
	
	/**
	 * The COLUMN_ constants are positions in this array. A query that uses it as the projection
	 * returns initial_size at index 10, matching COLUMN_INITIAL_SIZE. Reordering or adding entries
	 * before the end makes those constants stale.
	 */
	public static final String[] dbColumns = {
			KEY_ID,
			VIDEO_ID,
			VIDEO_UNIQUE,
			VIDEO_NAME,
			VIDEO_IMG,
			VIDEO_IS_PAY,
			VIDEO_TAG,
			VIDEO_DESC,
			ERROR_DESC,
			VIDEO_DURATION,
			INITIAL_SIZE,
			ADD_TIME,
			COMPLETE_TIME
	};
	
	/**
	 * ON CONFLICT REPLACE on the unique video_id means that re-saving a listed video overwrites
	 * its row instead of failing. The overwritten row gets a new AUTOINCREMENT id, so ids are not
	 * stable across saves. Null video_ids never conflict with each other. IF NOT EXISTS leaves an
	 * existing table untouched.
	 */
	public static final String TABLE_CREATE_SQL = "Create "+" TABLE IF NOT EXISTS "+TABLE_NAME+" ( "+
			KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
			VIDEO_ID+" VARCHAR,"+
			VIDEO_UNIQUE+" VARCHAR,"+
			VIDEO_NAME+" VARCHAR,"+
			VIDEO_IMG+" TEXT,"+
			VIDEO_IS_PAY+" INTEGER,"+
			VIDEO_TAG+" VARCHAR,"+
			VIDEO_DESC+" TEXT,"+
			ERROR_DESC+" TEXT,"+
			VIDEO_DURATION+" INTEGER,"+
			INITIAL_SIZE+" INTEGER,"+
			ADD_TIME+" VARCHAR,"+
			COMPLETE_TIME+" VARCHAR,"+
			" unique ("+VIDEO_ID+") ON CONFLICT "+" replace); ";
	
}
