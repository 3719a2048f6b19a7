/*
 * Each run, posted through a view, reads the player's position and shows it on the seek bar and as
 * time text. While the service plays, it posts radio.positionUpdater again one second later,
 * through the seek bar or, if there is none, the time view.
 */
package com.mivorio.dev283381.app341670;

/**
 * Refreshes the position display and reposts itself every second while the service is playing;
 * stopping means simply not reposting.
 */
final class Radio123505ProgressUpdater implements Runnable {
  private final Radio123505 radio;

  Radio123505ProgressUpdater(Radio123505 r) { radio = r; }

  @Override
  public final void run() {
    if (radio.audioService != null) {
        if (radio.seekBar != null) {
            int pos = radio.audioService.getCurrentPosition();
            // A position of -1 shows "0:00"; the seek bar still receives -1, which it clamps to 0.
            if (pos != -1) {
                radio.seekBar.setProgress(pos);
                radio.setTimeText(TimeFormatter.format(pos));
            } else {
                radio.seekBar.setProgress(pos);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                // The repost uses radio.positionUpdater rather than this, so the cycle continues
                // only through that field. Once the service stops playing, no post is made and
                // updates end until something posts it again.
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        } else {
            // Without a seek bar the time view is the repost target, so timeCurrentView must not
            // be null here.
            int position = radio.audioService.getCurrentPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
  }
}
