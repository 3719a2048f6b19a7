package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Toggles the time view's visibility on each run to make it blink. blinkVisible holds the
 * phase.
 */
final class BlinkTask implements Runnable
{
   BlinkTask(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void run()
   {
      if (radio.currentTimeView != null)
      {
         if (radio.blinkVisible)
         {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         }
         else
         {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // The phase flips only when the view exists.
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

   final Radio123482 radio;
}
