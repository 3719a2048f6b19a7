/*
 * Keeps Radio123491's playback position display current. It reads AudioService's position, writes
 * it to the seek bar and time text, and reposts radio.progressRunnable while the service is
 * playing.
 */
package com.mivorio.dev283381.app341670;

final class Radio123491ProgressUpdater implements Runnable {
    final Radio123491 radio;

    Radio123491ProgressUpdater(Radio123491 parent) {
        radio = parent;
    }

    /**
     * Updates the position once. It reposts itself every 1000 ms only while playing, so the loop
     * ends when playback stops.
     */
    @Override
    public void run() {
        // With no service, nothing updates and nothing is reposted, so the loop ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposts radio.progressRunnable, not this instance, so the loop runs whatever
                    // that field holds.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, only the time text changes, and the repost goes through
                // timeCurrent instead.
                int progress = radio.audioService.getCurrentPosition();
                if (progress != -1) {
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
