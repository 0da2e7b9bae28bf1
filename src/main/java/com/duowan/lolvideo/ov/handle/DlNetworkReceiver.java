/*
 * On each broadcast with a non-null context, shows NetworkCheck's toast for no network or mobile
 * data.
 */
package com.duowan.lolvideo.ov.handle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DlNetworkReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (context != null)
		{
			NetworkCheck.showNetworkTips(context);
		}
	}

}
