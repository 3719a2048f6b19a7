/*
 * Receives the ringtone service's success and error broadcasts for Radio123493. Both matched
 * branches hold only an empty statement, so no broadcast changes the activity.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123493SetRingtoneReceiver extends BroadcastReceiver {
    final Radio123493 activity;

    public Radio123493SetRingtoneReceiver(Radio123493 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unrelated or null actions fall through both comparisons.
        String action = intent.getAction();
        if ("com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else
            if ("com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action)) {
                ;
            }
    }
}
