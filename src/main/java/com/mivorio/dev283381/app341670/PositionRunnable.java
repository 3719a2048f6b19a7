/*
 * Refreshes Radio123514's position display once per run and keeps the loop going by posting the
 * activity's updater on a view a second later; once playback stops, nothing is posted and the loop
 * ends.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows Radio123514's playback position on the seek bar and in the time text, and runs again a
 * second later while the service plays.
 */
final class PositionRunnable implements Runnable {
	private final Radio123514 radio;

	PositionRunnable(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Without a bound service nothing is shown or posted, which also ends the loop.
		if (radio.audioService != null) {
			int position = radio.audioService.getCurrentPosition();
			// -1 means no position is known: the bar gets it as is and the text shows "0:00".
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			Radio123514.setTimeTextFor(radio, position != -1 ? Radio123514.formatPosition(position) : "0:00");
			// Without a seek bar, the next run is posted through the time view.
			if (radio.audioService.isPlaying()) {
				if (radio.seekBar != null) {
					// Posts radio.progressUpdater, not this object, so the repeat runs whichever
					// runnable the activity keeps there.
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				} else {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
