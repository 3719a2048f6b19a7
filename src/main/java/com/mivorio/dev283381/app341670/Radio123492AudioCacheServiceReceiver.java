/*
 * Receives broadcasts from the audio cache service and acts on none of them, so delivering any
 * intent leaves the receiver and its screen unchanged.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a package-visible reference to its Radio123492 screen, though onReceive returns at once
 * whatever the context or intent.
 */
public class Radio123492AudioCacheServiceReceiver extends BroadcastReceiver
{
	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	// Enclosing activity
	Radio123492 activity;

	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Cache broadcasts need no handling here
	}
}
