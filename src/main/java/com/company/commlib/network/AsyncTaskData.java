/*
 * Serializable holder pairing an integer result code with an arbitrary data payload.
 */
package com.company.commlib.network;

import java.io.Serializable;

public class AsyncTaskData implements Serializable {
	public static final int CODE_UNKNOW_ERROR = -1;
	
	public static final int CODE_NETWORK_ERROR = -2;
	
	
	public int code;
	public Object data;
}
