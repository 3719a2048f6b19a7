/*
 * Receives the results of SetRingtoneService for a Radio123501 activity and tells the success and
 * error actions apart, but takes no action for either, so the activity sees no change from a
 * ringtone result.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results; neither the success nor the error
 * broadcast is acted on.
 */
public class Radio123501SetRingtoneReceiver
        extends BroadcastReceiver {
    /**
     * Kept from the constructor but not read by onReceive.
     */
    final Radio123501 radio;

    public Radio123501SetRingtoneReceiver(Radio123501 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        // Any action other than the two compared below also falls through without effect.
        String action = intent.getAction();
        // No feedback is shown for either result.
        if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
