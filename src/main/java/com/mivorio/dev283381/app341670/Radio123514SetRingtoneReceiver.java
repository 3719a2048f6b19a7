/*
 * Broadcast receiver for SetRingtoneService results on behalf of a Radio123514 activity. It keeps
 * the activity passed to its constructor, reads each broadcast's action and compares it with the
 * two result action strings, leaving all state as it was.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts. It receives
 * both but changes no state.
 */
public class Radio123514SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio123514 activity;
	
	public Radio123514SetRingtoneReceiver(Radio123514 activity)
    {
        super();

        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Neither result is acted upon
		if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
		}
	}
}
