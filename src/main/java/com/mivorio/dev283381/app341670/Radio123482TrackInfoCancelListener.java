/*
 * Resets Radio123482's showingTrackInfo flag when the track-info dialog is cancelled, for example
 * by the back key.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than closed by a button.
 */
final class Radio123482TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
   Radio123482TrackInfoCancelListener(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onCancel(DialogInterface aDialog)
   {
      radio.showingTrackInfo = false;
   }

   /**
    * The activity whose flag is reset.
    */
   final Radio123482 radio;
}
