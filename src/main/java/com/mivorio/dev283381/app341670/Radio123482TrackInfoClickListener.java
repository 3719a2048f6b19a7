/*
 * Resets Radio123482's showingTrackInfo flag from the track-info dialog's button handler. Together
 * with the cancel listener, every way out of the dialog clears the flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for every button; which button was pressed is ignored.
 */
final class Radio123482TrackInfoClickListener implements
      DialogInterface.OnClickListener
{
   Radio123482TrackInfoClickListener(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onClick(DialogInterface aDialog, int aButton)
   {
      radio.showingTrackInfo = false;
   }

   /**
    * The activity whose flag is reset.
    */
   final Radio123482 radio;
}
