package com.mivorio.dev283381.app341670;

/**
 * Refreshes the playback position and reposts itself every 1000 ms while audio is playing.
 */
final class Radio123507ProgressTask implements Runnable {
	final Radio123507 radio;

	Radio123507ProgressTask(final Radio123507 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Without a bound audio service there is no position to read, and the chain of updates
		// stops.
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int pos = this.radio.audioService.getCurrentPosition();
				// A position of -1 means it is unknown. The seek bar still gets -1, but the label
				// shows "0:00".
				if (pos != -1) {
					this.radio.seekBar.setProgress(pos);
					this.radio.setTimeText(TimeFormatter.format(pos));
				} else {
					this.radio.seekBar.setProgress(pos);
					this.radio.setTimeText("0:00");
				}
				// It reposts only while playing, so pausing or stopping ends the updates until
				// something else posts progressRunnable again.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.progressRunnable,
							1000L);
				}
			} else {
				// This branch has no seek bar, so it updates only the time label.
				int pos = this.radio.audioService.getCurrentPosition();
				if (pos != -1) {
					this.radio.setTimeText(TimeFormatter.format(pos));
				} else {
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(
							this.radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
