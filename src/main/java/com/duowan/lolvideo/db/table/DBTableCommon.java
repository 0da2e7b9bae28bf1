/*
 * Holds the id column name and its cursor index 0, which each table class here inherits and puts
 * first.
 */
package com.duowan.lolvideo.db.table;

public class DBTableCommon {
	
	public static final String KEY_ID = "id";//主键
	public static final int COLUMN_KEY_ID = 0;;//主键列下标

}
