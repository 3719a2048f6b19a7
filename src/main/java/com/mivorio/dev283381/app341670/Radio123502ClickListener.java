/*
 * Clears radio's showingTrackInfo flag when any button of the dialog it is attached to is clicked,
 * whatever index i holds.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123502ClickListener
   implements DialogInterface.OnClickListener
{

   final Radio123502 radio;

   Radio123502ClickListener(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onClick(
      DialogInterface dialoginterface, int i)
   {
      radio.showingTrackInfo = false;
   }
}
