/*
 * When a dialog is cancelled, it stops any running track info load task with interruption, resets
 * the scroll, drops the task reference and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class MetadataTaskCancelListener implements DialogInterface.OnCancelListener
{
   MetadataTaskCancelListener(final Radio123482 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void onCancel(DialogInterface aDialog)
   {
      if (radio.trackInfoLoadTask != null)
      {
         // Stop load task
         radio.trackInfoLoadTask.cancel(true);

         radio.resetTrackInfoScroll();

         radio.clearTrackInfoTask();
         radio.removeDialog(3);
      }
   }

   final Radio123482 radio;
}
