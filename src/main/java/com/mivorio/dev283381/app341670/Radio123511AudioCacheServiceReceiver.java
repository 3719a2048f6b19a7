/*
 * Ignores every broadcast it receives: onReceive is empty, and the activity field is never
 * assigned within this class.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding a reference to a Radio123511 screen in activity.
 */
public class Radio123511AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio123511 activity;


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
