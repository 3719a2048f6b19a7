/*
 * Runnable that copies the service's playback position into the Radio123487 seek bar and time
 * text. It reposts radio.progressUpdater every 1000 ms while the service reports playing. Without
 * a bound service it does nothing and the chain ends.
 */
package com.mivorio.dev283381.app341670;

@SuppressWarnings("synthetic-access")
final class Radio123487ProgressUpdater implements Runnable {
	final Radio123487 radio;

	Radio123487ProgressUpdater(final Radio123487 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int pos = radio.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00.
				if (pos != -1) {
					radio.seekBar.setProgress( pos );
					radio.setTimeText( TimeFormatter.format( pos ) );
				} else {
					// Example: with pos -1 the bar is still given -1, while the text shows 0:00
					// instead of formatting -1.
					radio.seekBar.setProgress( pos );
					radio.setTimeText( "0:00" );
				}
				if ( radio.audioService.isPlaying() ) {
					// Reschedules itself every second only while playing, so a pause or stop ends
					// the updates.
					radio.seekBar.postDelayed( radio.progressUpdater, 1000 );
				}
			} else {
				// This branch needs timeCurrentView set whenever it reposts, or the postDelayed
				// call below throws NullPointerException.
				final int pos = radio.audioService.getCurrentPosition();
				if ( pos != -1 ) {
					radio.setTimeText( TimeFormatter.format( pos ) );
				} else {
					radio.setTimeText( "0:00" );
				}
				if ( radio.audioService.isPlaying() ) {
					// With no seek bar, only the text is updated and the time view carries the
					// repeat.
					radio.timeCurrentView.postDelayed( radio.progressUpdater, 1000 );
				}				
			}
		}
	}
}
