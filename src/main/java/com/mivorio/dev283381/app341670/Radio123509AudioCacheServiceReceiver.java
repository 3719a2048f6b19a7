/*
 * Pairs a broadcast receiver with a Radio123509 through its package-visible radio field, which no
 * constructor assigns.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to a Radio123509 through its radio field.
 */
public class Radio123509AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio123509 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
