package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for every button; which button was pressed is ignored.
 */
final class DialogClickListener2 implements
      DialogInterface.OnClickListener
{
   DialogClickListener2(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onClick(DialogInterface aDialog, int aButton)
   {
      radio.showingTrackInfo = false;
   }

   final Radio123482 radio;
}
