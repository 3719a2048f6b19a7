/*
 * Refreshes Radio123482's seek bar and current-time text from the audio service's position, once a
 * second while playback runs. Each run reposts radio.progressRunnable, so that field must hold
 * this runnable for the loop to continue. With no audio service it does nothing and does not
 * repost.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the playback position and reposts itself every 1000 ms while the player is playing.
 */
final class Radio123482ProgressUpdater implements Runnable
{
   Radio123482ProgressUpdater(final Radio123482 aRadio)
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

            // -1 means no position is known, so the text falls back to "0:00".
            if (aCurrentPos != -1)
            {
               radio.seekBar.setProgress(aCurrentPos);
               // Only the text goes through TimeFormatter.format; the seek bar receives the raw
               // position.
               radio.setCurrentTimeText(TimeFormatter.format(aCurrentPos));
            }
            else
            {
               radio.seekBar.setProgress(aCurrentPos);
               radio.setCurrentTimeText("0:00");
            }

            // Reposting only while playing lets the loop end by itself. It must be posted again to
            // restart.
            if (radio.audioService.isPlaying())
            {
               // Posting through the seek bar queues the next run on that view's UI thread; the
               // delay is in milliseconds.
               radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            }
         }
         else
         {
            // Without a seek bar, the time view carries the repost.
            int aCurrentPos = radio.audioService.getCurrentPosition();

            if (aCurrentPos != -1)
            {
               radio.setCurrentTimeText(TimeFormatter.format(aCurrentPos));
            }
            else
            {
               radio.setCurrentTimeText("0:00");
            }

            if (radio.audioService.isPlaying())
            {
               // This branch needs currentTimeView to exist whenever the seek bar is absent.
               radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
            }
         }
      }
   }

   /**
    * The activity whose views, service and progressRunnable this runnable reads on every tick.
    */
   final Radio123482 radio;
}
