/*
 * Copies the audio service position into the seek bar and the current-time text, and posts
 * radio.positionUpdater again after 1000 ms while playback continues. A position of -1 shows 0:00.
 * Without a seek bar only the text is updated and the repost goes through timeCurrentView. With no
 * service, or once playback stops, nothing is reposted.
 */
package com.mivorio.dev283381.app341670;

final class Radio123502ProgressUpdater
   implements Runnable
{

   final Radio123502 radio;

   Radio123502ProgressUpdater(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void run()
   {
      if (radio.audioService == null)
         return;
      if (radio.seekBar != null)
      {
         int position = radio.audioService.getCurrentPosition();
         if (position != -1)
         {
            radio.seekBar.setProgress(position);
            Radio123502.showCurrentTime(radio, Radio123502.formatPosition(position));
         } else
         {
            radio.seekBar.setProgress(position);
            Radio123502.showCurrentTime(radio, "0:00");
         }
         if (radio.audioService.isPlaying())
            radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      } else
      {
         int position = radio.audioService.getCurrentPosition();
         if (position != -1)
            Radio123502.showCurrentTime(radio, Radio123502.formatPosition(position));
         else
            Radio123502.showCurrentTime(radio, "0:00");
         if (radio.audioService.isPlaying())
            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
      }
   }
}
