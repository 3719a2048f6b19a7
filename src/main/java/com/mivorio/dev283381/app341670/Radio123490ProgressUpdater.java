/*
 * Runnable that copies AudioService's current position into Radio123490's seek bar and
 * elapsed-time text. While the service reports playing, it schedules the activity's
 * positionUpdater again. The repost goes through the seek bar when one exists and through
 * timeCurrentView otherwise.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the playback position of Radio123490 each second while it plays.
 */
final class Radio123490ProgressUpdater implements Runnable {
    final Radio123490 radio;

    Radio123490ProgressUpdater(Radio123490 activity) {
        this.radio = activity;
    }

    /**
     * Updates the position display and reposts itself every 1000 ms while playing. Once playback
     * is paused or stopped, the chain ends.
     */
    @Override
    public final void run() {
        // A null audioService ends the chain without touching the views.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                // Example: a position of 83000 sets progress 83000 and the text
                // TimeFormatter.format(83000). A position of -1 still goes to setProgress, but the
                // text reads 0:00.
                int position = this.radio.audioService.getCurrentPosition();
                // A position of -1 means none is known, and the time then shows 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setElapsedText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This posts radio.positionUpdater rather than this instance, so the chain
                    // continues with whatever runnable that field holds.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
                // Returning here stops the text-only path below from running a second update and a
                // second repost.
                return;
            }
            // Without a seek bar only the time text is updated, and the time view carries the
            // repost.
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
                this.radio.setElapsedText(TimeFormatter.format(position));
            } else {
                this.radio.setElapsedText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
