/*
 * Target for the cache service's broadcasts to Radio123494. Its onReceive has an empty body, so
 * every event it receives is dropped.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive events from the cache service.
 */
public class Radio123494AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity to update.
	 */
	Radio123494 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
