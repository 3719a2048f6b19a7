/*
 * Broadcast receiver that Radio123480 builds with itself, matching the ringtone service's
 * RINGTONE_SET and ERROR actions.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages from the ringtone service.
  */
public class Radio123480SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Activity passed in for callbacks; onReceive does not read it.
	 */
	final Radio123480 activity;

	/** The class constructor.
	  * 
	  * @param activity the activity to use on callback.
	  */
	public Radio123480SetRingtoneReceiver(Radio123480 activity)
	{
		super();
		this.activity = activity;
	}

	/** Receives a message.
	  * 
	  * @param context the context that is sending the message.
	  * @param intent the intent associated with the message.
	  */ 
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An action that matches neither string, including null, is dropped the same way, since
		// each constant is on the left of equals.
		String action = intent.getAction();
		// Both ringtone results are received, but neither changes the display. Success or failure
		// of the ringtone service is not reported to the user here.
		if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
