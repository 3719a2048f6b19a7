/*
 * A BroadcastReceiver for Radio123513 whose activity field is package-private and has no
 * constructor that assigns it.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action on any broadcast.
 */
public class Radio123513AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio123513 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
