/*
 * Updates Radio123483's seek bar and time text from the audio service's current position. While
 * the service is still playing, it reposts radio.progressUpdater after 1000 ms. When audioService
 * is null nothing happens and nothing is reposted.
 */
package com.mivorio.dev283381.app341670;

/**
 * Updates the position display and reposts itself every 1000 ms while the player is playing.
 */
final class Radio123483ProgressUpdater implements Runnable
{
   Radio123483ProgressUpdater(final Radio123483 aRadio)
   {
      radio = aRadio;
   }

   @Override
   public final void run()
   {
      if (radio.audioService != null)
      {
         if (radio.seekBar != null)
         {
            // The seek bar gets the raw position; only the text goes through TimeFormatter.format.
            int aCurrentPos = radio.audioService.getCurrentPosition();

            // A position of -1 means unknown, and the text shows "0:00".
            if (aCurrentPos != -1)
            {
               radio.seekBar.setProgress(aCurrentPos);
               radio.setTimeText(TimeFormatter.format(aCurrentPos));
            }
            else
            {
               radio.seekBar.setProgress(aCurrentPos);
               radio.setTimeText("0:00");
            }

            // The loop stops by itself once playback stops, and must be posted again to restart.
            if (radio.audioService.isPlaying())
            {
               // Reposting through the seek bar keeps each tick on the UI thread.
               radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
         }
         else
         {
            // With no seek bar, the time view carries the repost.
            int aCurrentPos = radio.audioService.getCurrentPosition();

            if (aCurrentPos != -1)
            {
               radio.setTimeText(TimeFormatter.format(aCurrentPos));
            }
            else
            {
               radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
            {
               // This branch needs timeCurrentView to exist whenever no seek bar does.
               radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
            }
         }
      }
   }

   /**
    * Read on each tick for its views, service and progressUpdater.
    */
   final Radio123483 radio;
}
