/*
 * Clears radio's showingTrackInfo flag when the dialog it is attached to is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123502CancelListener
   implements DialogInterface.OnCancelListener
{

   final Radio123502 radio;

   Radio123502CancelListener(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onCancel(
      DialogInterface dialoginterface)
   {
      radio.showingTrackInfo = false;
   }
}
