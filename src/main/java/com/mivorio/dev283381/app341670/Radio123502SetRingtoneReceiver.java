/*
 * Compares each incoming action with the ringtone service's RINGTONE_SET and ERROR actions;
 * whichever matches, onReceive returns without touching the activity or reading any intent extra.
 */
package com.mivorio.dev283381.app341670;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone-set and error broadcasts; neither changes any state here.
 */
public class Radio123502SetRingtoneReceiver extends BroadcastReceiver {
   final Radio123502 radio;

   public Radio123502SetRingtoneReceiver(Radio123502 radio) {
      this.radio = radio;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev283381.app341670.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev283381.app341670.SetRingtoneService.ERROR".equals(action);
      }

   }
}
