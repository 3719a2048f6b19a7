/*
 * Copies the audio service's playback position onto Radio123480's seek bar, when one exists, and
 * onto its time label. Rescheduling goes through the seek bar when present and otherwise through
 * timeCurrentView, and a run with no audioService neither updates nor reschedules.
 */
package com.mivorio.dev283381.app341670;

/**
 * Reposts itself every 1000 ms only while playing. It must be posted again after playback resumes.
 */
final class Radio123480ProgressUpdater implements Runnable {
    /**
     * Activity supplying audioService, seekBar, the time label and the positionUpdater that gets
     * reposted.
     */
    final Radio123480 radio;

    Radio123480ProgressUpdater(Radio123480 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // -1 means no position is known. The bar gets -1 and the label shows "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposts whatever radio.positionUpdater holds at this moment, which may be a
                    // different object from this one.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, timeCurrentView must be non-null whenever playback is
                    // running.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
