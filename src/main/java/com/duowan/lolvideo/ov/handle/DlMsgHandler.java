/*
 * A single static handler relays download and network messages to up to two screen callbacks;
 * codes 0 to 8 name the message kinds, and actExit is a flag those screens share.
 */
package com.duowan.lolvideo.ov.handle;

import android.os.Handler;
import android.os.Message;

public class DlMsgHandler extends Handler
{
	public static final int TYPE_DL_PROGRESS = 0;
	public static final int TYPE_NETWORK_CHANGE = 1;
	public static final int TYPE_DL_FINISH = 3;
	public static final int TYPE_DL_FINISH_SINGLE = 2;
	
	public static final int TYPE_DL_FAILED = 4;
	
	public static final int TYPE_DL_STATUS_REFRESH = 5;
	public static final int TYPE_DL_STATUS_START = 6;
	public static final int TYPE_DL_STATUS_STOP = 7;
	public static final int TYPE_DL_STATUS_STOP_ALL = 8;
	
	
	/**
	 * The no-argument Handler constructor binds this to the Looper of whichever thread first loads
	 * the class.
	 */
	public static DlMsgHandler handler = new DlMsgHandler();

	private Callback cb;
	private Callback cbForDled;
	
	public boolean actExit = false;

	public boolean isForDled = false;

	@Override
	public void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		// The second callback runs only while the first is set, and neither return value is read.
		if (cb != null)
		{
			cb.handleMessage(msg);
			if (cbForDled != null)
			{
				cbForDled.handleMessage(msg);
			}
		}
	}

	public void setCallback(final Callback cb)
	{
		this.cb = cb;
	}

	public void setCallbackForDled(final Callback cb)
	{
		cbForDled = cb;
	}
}
