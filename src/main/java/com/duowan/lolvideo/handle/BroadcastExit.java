/*
 * Exposes the exit receiver from the ov.handle package under this package; it adds no behaviour of
 * its own.
 */
package com.duowan.lolvideo.handle;

import android.content.Context;

public class BroadcastExit extends com.duowan.lolvideo.ov.handle.BroadcastExit {

	public BroadcastExit(Context owner) {
		super(owner);
	}
}
