/*
 * Shows the player position on the seek bar and in the current-time text. While the audio service
 * is playing it posts radio.progressUpdater again after 1000 ms, so updates repeat until playback
 * stops.
 */
package com.mivorio.dev283381.app341670;

final class RadioProgressRunnable implements Runnable {
    final Radio123498 radio;

    RadioProgressRunnable(Radio123498 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00", but -1 is still passed to the seek bar.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int progress = radio.audioService.getCurrentPosition();
                if (progress != -1) {
                    radio.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
