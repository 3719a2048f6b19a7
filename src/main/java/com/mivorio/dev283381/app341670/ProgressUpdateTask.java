/*
 * Refreshes the playback position on the player screen and, while audio keeps playing, reposts
 * radio.progressUpdater so the update runs again about once a second.
 */
package com.mivorio.dev283381.app341670;

final class ProgressUpdateTask implements Runnable {
    final Radio123481 radio;

    ProgressUpdateTask(Radio123481 r) {
        this.radio = r;
    }

    @Override
    public final void run() {
        // Without an audio service there is nothing to show, and no further run is scheduled.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 means no position is known, so the time text falls back to
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // if music is playing, keep updating UI
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text is refreshed, and the repost goes through
                // timeCurrentView instead.
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter
                            .format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // if music is playing, keep updating UI
                    radio.timeCurrentView.postDelayed(radio.progressUpdater,
                            1000);
                }
            }
        }
    }
}
