/*
 * Keeps the seek bar and elapsed time in step with the bound audio service by reading its position
 * on each run.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows Radio123493's playback position on its seek bar and time text, reposting itself every
 * 1000 ms while playing. Once playback stops it must be posted again.
 */
final class Radio123493ProgressRunnable implements Runnable {
    final Radio123493 radio;

    Radio123493ProgressRunnable(Radio123493 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no bound service nothing is drawn or reposted, so the update loop ends until it is
        // posted again.
        if (radio.audioService != null) {
            int position = radio.audioService.getCurrentPosition();
            // A position of -1 shows "0:00", but the seek bar still receives -1.
            if (radio.progressSeekBar != null) {
                radio.progressSeekBar.setProgress(position);
            }
            radio.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying()) {
                if (radio.progressSeekBar != null) {
                    // The repost schedules radio.progressUpdater rather than this object, so the
                    // loop continues through whatever runnable that field holds.
                    radio.progressSeekBar.postDelayed(radio.progressUpdater, 1000);
                } else {
                    // Without a seek bar the repost goes through currentTimeView, which this
                    // branch expects to be set.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
