/*
 * Dispatches on the intent action by comparing it with the two SetRingtoneService action names.
 * The activity reference is kept from construction.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; neither branch
 * acts on them.
 */
public class Radio123505SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio123505 radio;
    
    public Radio123505SetRingtoneReceiver(Radio123505 activity)
    {
        radio = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// An intent with no action, or with any other action, fails both comparisons.
    	String action = intent.getAction();
    	
    	if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action))
    	{
        }
    	else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action))
    	{
    	}
    }
}
