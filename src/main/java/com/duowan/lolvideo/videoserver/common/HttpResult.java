/*
 * Holds one response's status and body; isValidate needs status 200 and a non-empty body, so a
 * fresh object with status 0 fails it.
 */
package com.duowan.lolvideo.videoserver.common;

/**
 * Http返回结果：状态码和内容
 */
public class HttpResult {
	private int statusCode;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 状态码为200并且有内容
	 */
	public boolean isValidate() {
		return statusCode == 200 && content != null && content.length() > 0;
	}
}
