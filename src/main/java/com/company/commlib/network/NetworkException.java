/*
 * Checked exception carrying a message and its underlying cause.
 */
package com.company.commlib.network;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
