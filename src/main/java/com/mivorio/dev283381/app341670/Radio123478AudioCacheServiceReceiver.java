package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives messages from the audio cache service.
  */
public class Radio123478AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * onReceive ignores every intent, so this receiver never reads this field.
	 */
	Radio123478 activity;

   /** Receives a message.
	  * 
	 * @param context the context that is sending the message.
	 * @param intent the intent associated with the message.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// No cache events are handled here.
	}
}
