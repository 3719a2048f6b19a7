/*
 * Broadcast receiver for the audio cache service; no constructor here sets activity, and onReceive
 * leaves every broadcast without effect.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but handles no cache broadcasts.
 */
public class Radio123514AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio123514 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts currently need no handling
	}
}
