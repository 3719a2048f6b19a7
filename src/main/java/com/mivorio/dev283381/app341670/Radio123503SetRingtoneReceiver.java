/*
 * Matches each incoming action against the ringtone service's RINGTONE_SET and ERROR actions; both
 * branches are empty, so the activity kept from the constructor is never touched during onReceive.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's success and error broadcasts; neither one changes anything on
 * this screen.
 */
public class Radio123503SetRingtoneReceiver extends BroadcastReceiver {
	final Radio123503 radio;

	public Radio123503SetRingtoneReceiver(Radio123503 radio) {
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			;
		} else if("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
			;
		}

	}
}
