/*
 * Adds nothing of its own: it only passes the context to the ov.util ConnectionDetector
 * constructor.
 */
package com.duowan.lolvideo.util;

import android.content.Context;

/**
 * Old-version name of ov.util.ConnectionDetector.
 */
public class ConnectionDetector extends com.duowan.lolvideo.ov.util.ConnectionDetector {

	public ConnectionDetector(Context context) {
		super(context);
	}
}
