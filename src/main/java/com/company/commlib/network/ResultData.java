/*
 * Filled by NetworkUtil.execute; data stays null when the response has no entity.
 */
package com.company.commlib.network;

/**
 * http请求结果：状态码和返回内容
 */
public class ResultData {
	public int statusCode;
	public String data;
}
