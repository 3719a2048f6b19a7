package com.mivorio.dev283381.app341670;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio123494 radio;

    ProgressUpdateRunnable3(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Updates the position display and reposts itself every 1000 ms while playing. Once playback
     * is paused or stopped, the chain ends.
     */
    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getCurrentPosition();
                // A position of -1 means none is known, and the time then shows 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio123494.access$5600(this.radio, Radio123494.access$2800(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio123494.access$5600(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                    return;
                }
                return;
            }
            // Without a seek bar only the time text is updated, and the time view carries the
            // repost.
            Radio123494.access$3700();
            int position2 = this.radio.audioService.getCurrentPosition();
            if (position2 != -1) {
                Radio123494.access$5600(this.radio, Radio123494.access$2800(position2));
            } else {
                Radio123494.access$5600(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
    }
}
