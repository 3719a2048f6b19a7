/*
 * Receives SetRingtoneService's result broadcasts for the radio activity, which registers it in
 * onStart. onReceive reads the action and tests it against the set and error actions without
 * changing any state.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    final Radio123481 radio;

    public SetRingtoneReceiver(Radio123481 radio) {
        super();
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
