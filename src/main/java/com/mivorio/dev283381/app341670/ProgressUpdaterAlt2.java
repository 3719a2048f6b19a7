package com.mivorio.dev283381.app341670;

/**
 * Updates the position display and reposts itself every 1000 ms while the player is playing.
 */
final class ProgressUpdaterAlt2 implements Runnable
{
   ProgressUpdaterAlt2(final Radio123483 aRadio)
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
            int aCurrentPos = radio.audioService.getCurrentPosition();

            // A position of -1 means unknown, and the text shows "0:00".
            if (aCurrentPos != -1)
            {
               radio.seekBar.setProgress(aCurrentPos);
               Radio123483.setCurrentTimeText(radio, Radio123483.formatTime(aCurrentPos));
            }
            else
            {
               radio.seekBar.setProgress(aCurrentPos);
               Radio123483.setCurrentTimeText(radio, "0:00");
            }

            // The loop stops by itself once playback stops, and must be posted again to restart.
            if (radio.audioService.isPlaying())
            {
               radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            }
         }
         else
         {
            // With no seek bar, each tick also refreshes cache state, and the time view carries
            // the repost.
            Radio123483.updateCacheState();

            int aCurrentPos = radio.audioService.getCurrentPosition();

            if (aCurrentPos != -1)
            {
               Radio123483.setCurrentTimeText(radio, Radio123483.formatTime(aCurrentPos));
            }
            else
            {
               Radio123483.setCurrentTimeText(radio, "0:00");
            }

            if (radio.audioService.isPlaying())
            {
               radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
            }
         }
      }
   }

   final Radio123483 radio;
}
