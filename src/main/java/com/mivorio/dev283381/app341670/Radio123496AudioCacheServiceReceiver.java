/*
 * Broadcast receiver with a package-visible radio field; no constructor sets it, so it can only be
 * assigned directly.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action on any intent it is given.
 */
public class Radio123496AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123496 radio;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
