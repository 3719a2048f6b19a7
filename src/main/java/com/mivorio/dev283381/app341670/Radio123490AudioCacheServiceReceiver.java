/*
 * Receiver whose onReceive is empty, so any broadcast delivered to it changes nothing, and this
 * class never assigns radio.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a Radio123490 activity in radio.
 */
public class Radio123490AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio123490 radio;

    public void onReceive(Context context, Intent intent) {
    }
}
