/*
 * Copies the audio service's position into the seek bar and time text, and reposts
 * progressRunnable every 1000 ms while the service reports playing. A position of -1 shows 0:00
 * but is still passed to the seek bar. Without a seek bar only the text changes and timeView
 * carries the repost, so it must be non-null then.
 */
package com.mivorio.dev283381.app341670;

final class Radio123495ProgressUpdater
    implements Runnable {
    Radio123495ProgressUpdater(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null)
            if (radio.seekBar != null) {
                int current = radio.audioService.getCurrentPosition();
                if (current != -1) {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText(TimeFormatter.format(current));
                } else {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }
            else {
                int current = radio.audioService.getCurrentPosition();
                if (current != -1)
                    radio.setTimeText(TimeFormatter.format(current));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeView.postDelayed(radio.progressRunnable, 1000L);
            }
    }

    final Radio123495 radio;
}
