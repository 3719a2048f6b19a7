/*
 * Only the default constructor exists, so the activity field starts null and stays that way unless
 * other package code assigns it.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Holds an activity reference for audio cache broadcasts; onReceive uses none.
	 */
	public class Radio123495AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio123495 activity;
	
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
