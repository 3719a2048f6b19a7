/*
 * One step of the blinking time display on Radio123483: it applies the current blinkVisible phase
 * to timeCurrentView and then inverts it. It does not repost itself, so the caller must schedule
 * each run.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Each run toggles the time view between visible and invisible. blinkVisible holds the phase.
 */
final class Radio123483BlinkRunnable implements Runnable
{
   Radio123483BlinkRunnable(final Radio123483 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void run()
   {
      if (radio.timeCurrentView != null)
      {
         // The view shows the phase as it stood before this run. For example, true makes it
         // visible and leaves blinkVisible false for the next run.
         if (radio.blinkVisible)
         {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         }
         else
         {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // The phase flips only when the view exists.
         radio.blinkVisible = !radio.blinkVisible;
      }
   }

   final Radio123483 radio;
}
