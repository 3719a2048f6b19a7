/*
 * Runs the same once-a-second loop for Radio123489, split by whether a seek bar exists. With one,
 * it moves the bar and sets the text and reposts through the bar; without one, it sets only the
 * text.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the playback position of Radio123489 each second while it plays.
 */
@SuppressWarnings("synthetic-access")
final class PositionUpdater implements Runnable {
	final Radio123489 radio;

	PositionUpdater(final Radio123489 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// A null service ends the loop, since nothing is posted again.
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int pos = radio.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00.
				if (pos != -1) {
					// The bar gets the raw position in both branches; only the text tells -1
					// apart.
					radio.seekBar.setProgress( pos );
					radio.setCurrentTime( TimeFormatter.format( pos ) );
				} else {
					radio.seekBar.setProgress( pos );
					radio.setCurrentTime( "0:00" );
				}
				if ( radio.audioService.isPlaying() ) {
					// Reschedules itself every second only while playing, so a pause or stop ends
					// the updates.
					radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
				}
			} else {
				final int pos = radio.audioService.getCurrentPosition();
				if ( pos != -1 ) {
					radio.setCurrentTime( TimeFormatter.format( pos ) );
				} else {
					radio.setCurrentTime( "0:00" );
				}
				if ( radio.audioService.isPlaying() ) {
					// With no seek bar, only the text is updated and the time view carries the
					// repeat.
					radio.currentTimeView.postDelayed( radio.positionUpdater, 1000 );
				}				
			}
		}
	}
}
