/*
 * Ignores every audio cache broadcast; no constructor sets radio, so it stays null until assigned
 * within the package.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts for the activity held in radio.
 */
public class Radio123505AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio123505 radio;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
