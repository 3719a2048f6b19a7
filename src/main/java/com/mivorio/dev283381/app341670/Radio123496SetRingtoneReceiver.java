/*
 * Receiver for the ringtone service's result broadcasts on the Radio123496 screen. Both matched
 * actions have empty bodies, and any other action falls through untouched.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123496SetRingtoneReceiver extends BroadcastReceiver {
		final Radio123496 radio;
		
		public Radio123496SetRingtoneReceiver(Radio123496 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both ringtone results are matched, but neither changes the UI. The activity
			// registers this receiver in onStart and removes it in onStop.
			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
}
