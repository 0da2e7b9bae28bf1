/*
 * Constants naming the database file and the exit broadcast action.
 */
package com.duowan.lolvideo.system;

public class SysConfig {

	public static final String sqliteFile = "lolvideo_old.db";
	

	/**
	 * 程序退出广播
	 */
	public static final String EXIT_ACTION = "exit";
}
