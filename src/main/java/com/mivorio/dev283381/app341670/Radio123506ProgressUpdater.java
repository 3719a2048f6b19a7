/*
 * Updates the playback position display once and, while audio is playing, schedules itself again a
 * second later through the view it posted on. It reads the position from radio.audioService,
 * writes it to radio.seekBar when that bar exists, and always writes it to the time text through
 * setTimeText.
 */
package com.mivorio.dev283381.app341670;

/**
 * Holds only the activity. The views, the service and the runnable to repost are read from it on
 * each run, so changes made between runs take effect.
 */
final class Radio123506ProgressUpdater implements Runnable {
    final Radio123506 radio;

    Radio123506ProgressUpdater(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a service the update chain stops here and is not reposted.
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getCurrentPosition();
            // -1 means no position is available; the label then shows "0:00".
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                // The seek bar still receives -1 here, unlike the time text.
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // Reposts radio.progressRunnable one second later only while playing. Once playback
                // stops, the loop ends until something posts it again.
                radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }
        } else {
            // Without a seek bar, timeCurrent is used for posting, so it must be non-null whenever
            // playback is running.
            int position = radio.audioService.getCurrentPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.timeCurrent.postDelayed(radio.progressRunnable, 1000L);
            }
        }
    }
}
