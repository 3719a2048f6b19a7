package com.mivorio.dev283381.app341670;

final class ProgressUpdateRunnable2 implements Runnable {
    final Radio123491 radio;

    ProgressUpdateRunnable2(Radio123491 parent) {
        radio = parent;
    }

    /**
     * Updates the position once. It reposts itself every 1000 ms only while playing, so the loop
     * ends when playback stops.
     */
    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.progressBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    radio.progressBar.setProgress(progress);
                    radio.setPositionText(Radio123491.formatTime(progress));
                } else {
                    radio.progressBar.setProgress(progress);
                    radio.setPositionText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.progressBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                Radio123491.getDebugState();
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.setPositionText(Radio123491.formatTime(progress));
                } else {
                    radio.setPositionText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
