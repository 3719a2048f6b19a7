/*
 * Each run applies blinkVisible to the current-time view and then flips it, so successive runs
 * alternate between visible and invisible. A null view leaves the flag untouched.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123502BlinkTask
   implements Runnable
{

   final Radio123502 radio;

   Radio123502BlinkTask(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void run()
   {
      if (radio.timeCurrentView != null)
      {
         if (radio.blinkVisible)
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         else
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         radio.blinkVisible = !radio.blinkVisible;
      }
   }
}
