/*
 * Receiver constructed with its Radio123486 activity. onReceive reads each intent's action and
 * compares it with the SetRingtoneService RINGTONE_SET action, then with the ERROR action when the
 * two differ.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's result broadcasts. It is registered in the activity's onStart
 * and unregistered in its onStop.
 */
public class Radio123486SetRingtoneReceiver extends BroadcastReceiver {

	final Radio123486 radio;
	
	public Radio123486SetRingtoneReceiver(Radio123486 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// A null action fails both equals checks without throwing, because the constants are the
		// objects equals is called on.
		if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
		}
	}
}
