/*
 * Refreshes the elapsed-time display from the audio service's current position. While playback
 * continues, it posts radio.positionUpdateTask again after 1000 ms, which keeps a one-second
 * refresh loop running until playback stops.
 */
package com.mivorio.dev283381.app341670;

final class ProgressUpdateRunnable implements Runnable {
    final Radio123485 radio;

    ProgressUpdateRunnable(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentTime = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (currentTime != -1) {
                    radio.seekBar.setProgress(currentTime);
                    radio.setElapsedText(TimeFormatter.format(currentTime));
                } else {
                    radio.seekBar.setProgress(currentTime);
                    radio.setElapsedText("0:00");
                }
                // The repost goes on the seek bar, or on currentTimeView when there is none; once
                // isPlaying is false nothing is posted and the loop ends.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdateTask, 1000);
            } else {
                int currentTime = radio.audioService.getCurrentPosition();
                if (currentTime != -1)
                    radio.setElapsedText(TimeFormatter.format(currentTime));
                else
                    radio.setElapsedText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdateTask, 1000);
            }
        }
    }
}
