/*
 * Broadcast receiver tied to a Radio123513 activity that tells apart SetRingtoneService's two
 * result actions by their full action strings.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService.
 */
public class Radio123513SetRingtoneReceiver extends BroadcastReceiver {
	final Radio123513 activity;
	public Radio123513SetRingtoneReceiver(Radio123513 activity) {
		this.activity = activity;
	}
	/**
	 * Both actions are matched, but neither success nor error currently changes anything on
	 * screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null; each equals call is made on a constant string, so a null
		// action matches neither branch.
		String action = intent.getAction();
		if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
