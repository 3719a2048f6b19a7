/*
 * Ties a BroadcastReceiver to a Radio123494 activity and tests each intent's action against the
 * SetRingtoneService RINGTONE_SET and ERROR action strings, reaching the ERROR test only when the
 * action is not RINGTONE_SET. A null action causes no exception, because the constant sits on the
 * left of each equals call.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for events fired by the ringtone service.
 */
public class Radio123494SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity to update.
     */
    final Radio123494 activity;
        
    /**
     * Initialize the receiver.
     * @param activity The activity to update.
     */
    public Radio123494SetRingtoneReceiver(Radio123494 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getAction();
        if (!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(event)) {
            "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(event);
        }
    }
}
