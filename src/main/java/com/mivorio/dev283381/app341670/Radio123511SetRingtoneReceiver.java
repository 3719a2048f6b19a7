/*
 * Reads the action of each ringtone broadcast. RINGTONE_SET runs nothing, and any other action
 * only has its ERROR comparison evaluated and discarded, so the held activity is never read or
 * changed.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
 * unregistered in onStop.
 */
public class Radio123511SetRingtoneReceiver extends BroadcastReceiver {

    final Radio123511 activity;


    public Radio123511SetRingtoneReceiver(Radio123511 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
        }

    }
}
