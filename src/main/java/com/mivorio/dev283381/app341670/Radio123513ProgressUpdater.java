/*
 * Refreshes Radio123513's seek bar and elapsed-time label from the audio service's current
 * position. While playback continues, it then reposts radio.positionUpdater one second later on
 * the view it updated. Without a seek bar, only the label changes and the repost goes through
 * currentTimeView. Nothing happens while audioService is null.
 */
package com.mivorio.dev283381.app341670;

final class Radio123513ProgressUpdater
  implements Runnable
{
  Radio123513ProgressUpdater(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null) {
      if (radio.seekBar != null)
      {
        // The same position value feeds both setProgress and TimeFormatter, so the seek bar's
        // scale must use the units that getCurrentPosition returns.
        final int position = radio.audioService.getCurrentPosition();
        // A position of -1 means there is none; the label then shows "0:00".
        if (position != -1)
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        // Reschedules itself every second only while playing, so updates stop on pause or stop.
        if (radio.audioService.isPlaying()) {
          // It posts radio.positionUpdater rather than this, so the loop keeps running whatever
          // object the activity holds in that field.
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      }
      else
      {
        // Without a seek bar, only the time text updates.
        final int position = radio.audioService.getCurrentPosition();
        if (position != -1) {
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
      }
    }
  }

  private final Radio123513 radio;
}
