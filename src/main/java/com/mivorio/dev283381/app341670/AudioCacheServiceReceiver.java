/*
 * Broadcast receiver that holds a reference to the radio activity; its onReceive ignores every
 * broadcast it gets.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio123481 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
