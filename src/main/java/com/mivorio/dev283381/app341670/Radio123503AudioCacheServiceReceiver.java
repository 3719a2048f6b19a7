/*
 * Accepts audio cache broadcasts and ignores them; no constructor sets radio, so it stays null
 * unless assigned from within the package.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts that takes no action on any of them.
 */
public class Radio123503AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123503 radio;

	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts cause no update on this screen.
	}
}
