/*
 * Ties a BroadcastReceiver to a Radio123495 activity and sorts each intent by action into the
 * SetRingtoneService RINGTONE_SET and ERROR cases. Any other action, including a null one, matches
 * neither, because the constant is on the left of each equals call.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Receives SetRingtoneService success and error broadcasts, registered only between the
	 * activity's onStart and onStop calls.
	 */
	public class Radio123495SetRingtoneReceiver extends BroadcastReceiver {

		final Radio123495 activity;
	
		public Radio123495SetRingtoneReceiver(Radio123495 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
			}
		}
		
	}
