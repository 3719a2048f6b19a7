package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but takes no action on any of them.
 */
public class Radio123482AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No constructor or method here assigns this field, and onReceive does not read it.
     */
    Radio123482 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
    }
}
