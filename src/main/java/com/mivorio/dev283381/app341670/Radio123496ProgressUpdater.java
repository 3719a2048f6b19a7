/*
 * Self-rescheduling tick that copies the service's position into the seek bar and the time text.
 * It posts itself again one second later while the service is playing, and a position of -1 shows
 * 0:00. Once playback stops the chain ends until progressUpdater is posted again.
 */
package com.mivorio.dev283381.app341670;

final class Radio123496ProgressUpdater
    implements Runnable {
    Radio123496ProgressUpdater(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null)
            if (radio.seekBar != null) {
                int current = radio.audioService.getCurrentPosition();
                if (current != -1) {
                    radio.seekBar.setProgress(current);
                    radio.setTimeCurrent(TimeFormatter.format(current));
                } else {
                    // In this branch the bar is given -1 itself, not 0.
                    radio.seekBar.setProgress(current);
                    radio.setTimeCurrent("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
            else {
                int current = radio.audioService.getCurrentPosition();
                if (current != -1)
                    radio.setTimeCurrent(TimeFormatter.format(current));
                else
                    radio.setTimeCurrent("0:00");
                // Without a seek bar, the repost goes through the time view's handler instead.
                if (radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio123496 radio;
}
