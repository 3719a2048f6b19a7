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
         int j = radio.audioService.getPosition();
         // A position of -1 shows "0:00" in the label, though the seek bar still receives -1.
         if (j != -1)
         {
            radio.seekBar.setProgress(j);
            Radio123503.showTime(radio, Radio123503.formatTime(j));
         } else
         {
            radio.seekBar.setProgress(j);
            Radio123503.showTime(radio, "0:00");
         }
         // Reschedules itself every second only while playing, so updates stop once playback
         // stops.
         if (radio.audioService.isPlaying())
            radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
      } else
      {
         // Without a seek bar only the time label is refreshed, and the repost goes through
         // currentTimeView.
         Radio123503.refreshState();
         int i = radio.audioService.getPosition();
         if (i != -1)
            Radio123503.showTime(radio, Radio123503.formatTime(i));
         else
            Radio123503.showTime(radio, "0:00");
         if (radio.audioService.isPlaying())
            radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
      }
   }
}
