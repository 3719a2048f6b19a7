/*
 * Matches the action of broadcasts from SetRingtoneService on behalf of Radio123482; any other
 * action falls through as well.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone-set and ringtone error broadcasts registered in onStart; neither action
 * does any work here.
 */
public class Radio123482SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123482 activity;

    public Radio123482SetRingtoneReceiver(Radio123482 activity) {
        super();
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        // The constants are compared with equals, so a null action matches neither branch.
        String action = intent.getAction();

        if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
