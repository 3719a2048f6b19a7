/*
 * Matches SetRingtoneService's result actions for the activity, but both branches are empty.
 * Receiving either broadcast therefore changes no state and shows nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR. Both are received and ignored, so neither
 * success nor failure of SetRingtoneService produces a message from this activity.
 */
public class Radio123492SetRingtoneReceiver extends BroadcastReceiver {
	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	// Enclosing activity
	final Radio123492 activity;

	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	public Radio123492SetRingtoneReceiver(final Radio123492 activity) {
		super();
		// The activity is stored, but onReceive never reads it.
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Only the action string is read; the intent's extras are never looked at.
		final String action = intent.getAction();
		// Both action strings are compared in full, so an action from another package never
		// matches.
		if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		} else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
