/*
 * Checked exception for failed HTTP calls, with a message and an optional cause.
 */
package com.company.commlib.http;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String msg) {
		super(msg);
	}

	public NetworkException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
