/*
 * Receiver for the ringtone service's broadcasts to Radio123490. onReceive only compares the
 * action strings, and neither outcome updates radio or any view.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; the activity registers it in
 * onStart and unregisters it in onStop.
 */
public class Radio123490SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123490 radio;

    public Radio123490SetRingtoneReceiver(Radio123490 radio) {
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The ERROR comparison is reached only for actions other than RINGTONE_SET.
        if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
        }

    }
}
