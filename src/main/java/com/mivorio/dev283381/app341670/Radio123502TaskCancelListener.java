/*
 * When the dialog is cancelled, cancels the running track-info task with cancel(true), resets the
 * scroll, clears the task reference and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123502TaskCancelListener
   implements DialogInterface.OnCancelListener
{

   final Radio123502 radio;

   Radio123502TaskCancelListener(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void onCancel(
      DialogInterface dialoginterface)
   {
      if (radio.trackInfoTask != null)
      {
         radio.trackInfoTask.cancel(true);
         Radio123502.resetTrackInfoScroll(radio);
         Radio123502.clearTrackInfoTask(radio);
         radio.removeDialog(3);
      }
   }
}
