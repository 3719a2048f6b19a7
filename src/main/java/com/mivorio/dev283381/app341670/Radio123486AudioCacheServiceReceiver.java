/*
 * Receiver with no constructor argument, so its package-visible radio field stays null until code
 * in the package assigns an activity to it.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to one Radio123486 activity through its radio field.
 */
public class Radio123486AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio123486 radio;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
