/*
 * Each run sets currentTimeView visible or invisible according to blinkVisible and then inverts
 * the flag, so repeated runs make the time blink. A null view changes nothing.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123503BlinkTask
   implements Runnable
{

   final Radio123503 radio;

   Radio123503BlinkTask(
      Radio123503 radio)
   {
      this.radio = radio;
   }

   public final void run()
   {
      if (radio.currentTimeView != null)
      {
         if (radio.blinkVisible)
            radio.currentTimeView.setVisibility(View.VISIBLE);
         else
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         radio.blinkVisible = !radio.blinkVisible;
      }
   }
}
