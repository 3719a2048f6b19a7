/*
 * Receives audio cache service broadcasts for Radio123502 and, whatever the action or extras, only
 * calls the static Radio123502.usesAudioCache().
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * usesAudioCache is fixed to false for this screen.
 */
public class Radio123502AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio123502 radio;

   public void onReceive(Context context, Intent intent) {
      Radio123502.usesAudioCache();
   }
}
