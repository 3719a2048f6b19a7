package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Each run toggles the time view between visible and invisible. autoPlayEnabled holds the phase.
 */
final class BlinkTaskAlt implements Runnable
{
   BlinkTaskAlt(final Radio123483 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void run()
   {
      if (radio.currentTimeView != null)
      {
         if (radio.autoPlayEnabled)
         {
            radio.currentTimeView.setVisibility(View.VISIBLE);
         }
         else
         {
            radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // The phase flips only when the view exists.
         radio.autoPlayEnabled = !radio.autoPlayEnabled;
      }
   }

   final Radio123483 radio;
}
