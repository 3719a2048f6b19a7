/*
 * Copies the audio service's position to the seek bar and the time text, then reposts
 * radio.progressRunnable after 1000 ms while the service is playing. Once playback stops, updates
 * cease until something posts it again.
 */
package com.mivorio.dev283381.app341670;

final class Radio123501ProgressRunnable implements Runnable {
    final Radio123501 radio;
    
    
    Radio123501ProgressRunnable(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int val = radio.audioService.getCurrentPosition();
                // A position of -1 still reaches the seek bar, but the text shows 0:00 instead of
                // a formatted value.
                if (val != -1) {
                    radio.seekBar.setProgress(val);
                    radio.setTimeText(TimeFormatter.format(val));
                } else {
                    radio.seekBar.setProgress(val);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The field is posted rather than this instance, so whatever progressRunnable
                    // holds runs next.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // With no seek bar, only the time text is updated.
                int val = radio.audioService.getCurrentPosition();
                if (val != -1) {
                    radio.setTimeText(TimeFormatter.format(val));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
