/*
 * Broadcast receiver with a package-visible radio field; no constructor sets it, so the code that
 * creates the receiver must assign it directly.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it takes no action on any of them.
 */
public class Radio123500AudioCacheServiceReceiver
    extends BroadcastReceiver {
    Radio123500 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
