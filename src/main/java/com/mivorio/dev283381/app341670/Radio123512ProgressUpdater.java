/*
 * Each run reads the service position in seconds and writes it to the seek bar, if there is one,
 * and to the time text. It then schedules radio.positionUpdater rather than this instance, so that
 * field decides what runs next.
 */
package com.mivorio.dev283381.app341670;

/**
 * Updates elapsed time once a second. It re-posts itself only while the service reports playing,
 * so pausing ends the loop.
 */
final class Radio123512ProgressUpdater implements Runnable {

	@Override
	public final void run() {
		// A null audioService ends the loop without posting again.
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int seconds = radio.audioService.getCurrentPosition();

				// -1 is shown as "0:00", while the seek bar still receives the raw -1.
				if (seconds != -1) {
					radio.seekBar.setProgress(seconds);
					radio.setTimeText(TimeFormatter.format(seconds));
				} else {
					radio.seekBar.setProgress(seconds);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the loop posts through currentTimeView instead.
				int seconds = radio.audioService.getCurrentPosition();

				if (seconds != -1) {
					radio.setTimeText(TimeFormatter.format(seconds));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					// On this branch currentTimeView must be non-null while the service is
					// playing, or postDelayed throws.
					radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
				}
			}
		}
	}
	
	Radio123512ProgressUpdater(Radio123512 r) {
		radio = r;
	}
	
	final Radio123512 radio;

}
