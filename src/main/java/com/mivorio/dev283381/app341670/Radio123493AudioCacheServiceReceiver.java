/*
 * Receiver for audio cache service broadcasts whose onReceive has an empty body. Its activity
 * field is never assigned, so registering it changes nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only reads the activity field, which the no-argument constructor leaves null, so
 * broadcasts cause no action.
 */
public class Radio123493AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123493 activity;

    public Radio123493AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
