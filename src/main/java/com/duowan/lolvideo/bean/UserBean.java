/*
 * Read-only holder of the logged-in user's id and two hex-encoded strings; it has no setters, so
 * its values are filled in elsewhere.
 */
package com.duowan.lolvideo.bean;

/**
 * 登录用户
 */
public class UserBean {
	private String userid;
	private String pass_hex;
	private String user_hex;

	public String getUserid() {
		return userid;
	}

	public String getPass_hex() {
		return pass_hex;
	}

	public String getUser_hex() {
		return user_hex;
	}
}
