/*
 * Refreshes seek bar progress and the time text from the service position, formatting it with
 * TimeFormatter and showing 0:00 for -1. While the service plays, radio.progressUpdater is posted
 * again after 1000 ms, through the seek bar or, without one, through currentTimeView. A null
 * service ends the cycle.
 */
package com.mivorio.dev283381.app341670;

final class Radio123503ProgressUpdater
   implements Runnable
{

   final Radio123503 radio;

   Radio123503ProgressUpdater(
      Radio123503 radio)
   {
      this.radio = radio;
   }

   public final void run()
   {
      if (radio.audioService == null)
         return;
      if (radio.seekBar != null)
      {
         int j = radio.audioService.getCurrentPosition();
         if (j != -1)
         {
            radio.seekBar.setProgress(j);
            radio.setTimeText(TimeFormatter.format(j));
         } else
         {
            radio.seekBar.setProgress(j);
            radio.setTimeText("0:00");
         }
         if (radio.audioService.isPlaying())
            radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
      } else
      {
         int i = radio.audioService.getCurrentPosition();
         if (i != -1)
            radio.setTimeText(TimeFormatter.format(i));
         else
            radio.setTimeText("0:00");
         if (radio.audioService.isPlaying())
            radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
      }
   }
}
