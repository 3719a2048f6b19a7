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
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts registered in
 * Radio123509.onStart.
 */
public class Radio123509SetRingtoneReceiver extends BroadcastReceiver {

    final Radio123509 radio;

    public Radio123509SetRingtoneReceiver(Radio123509 radio) {

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
        }
    }

}
