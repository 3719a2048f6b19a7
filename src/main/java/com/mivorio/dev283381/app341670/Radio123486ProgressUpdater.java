/*
 * Runnable that copies the audio service's current position into the Radio123486 seek bar and
 * elapsed-time text. While the service reports playing, it reposts radio.positionUpdater every
 * second. With no bound service it does nothing, which ends the chain.
 */
package com.mivorio.dev283381.app341670;

final class Radio123486ProgressUpdater implements Runnable {
    final Radio123486 radio;

    Radio123486ProgressUpdater(Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentTime = radio.audioService.getCurrentPosition();
                // -1 means there is no position, and the text falls back to "0:00".
                if (currentTime != -1) {
                    radio.seekBar.setProgress(currentTime);
                    radio.setTimeText(TimeFormatter.format(currentTime));
                } else {
                    // Example: getCurrentPosition returns -1, so the bar is still given -1 while
                    // the text reads 0:00 instead of a formatted -1.
                    radio.seekBar.setProgress(currentTime);
                    radio.setTimeText("0:00");
                }
                // The task reposts itself every 1000 ms only while playing. Once playback stops,
                // the chain ends until it is posted again.
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            } else {
                // Without a seek bar, only the elapsed text is updated, and the time view posts
                // the next run.
                int currentTime = radio.audioService.getCurrentPosition();
                // This branch needs timeCurrentView set whenever it reposts, or postDelayed below
                // throws NullPointerException.
                if (currentTime != -1)
                    radio.setTimeText(TimeFormatter.format(currentTime));
                else
                    radio.setTimeText("0:00");
                // It posts radio.positionUpdater rather than this, so the chain continues with
                // whatever runnable that field holds.
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
