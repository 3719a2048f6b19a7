/*
 * Shows the service's playback position as seek bar progress and as formatted time text. While the
 * service is playing, it reposts positionUpdater one second later, so the updates stop once
 * playback stops.
 */
package com.mivorio.dev283381.app341670;

final class Radio123484ProgressUpdateRunnable implements Runnable

	{
	final Radio123484 radio;
	
	Radio123484ProgressUpdateRunnable(Radio123484 radio) {
	this.radio = radio;
	}
	@Override
	public void run() {
		if (radio.audioService == null) {
			return;
		}
		if (radio.mSeekBar != null) {
			int ms = radio.audioService.getCurrentPosition();
			// A position of -1 shows 0:00 as the time text, while the seek bar still gets -1 as
			// its progress.
			if (ms != -1) {
				radio.mSeekBar.setProgress(ms);				
				radio.setTimeText(TimeFormatter.format(ms));
			}
			else {
				radio.mSeekBar.setProgress(ms);				
				radio.setTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.mSeekBar.postDelayed(radio.positionUpdater, 1000L);
			}
		}
		else {
			int ms = radio.audioService.getCurrentPosition();
			if (ms != -1) {
				radio.setTimeText(TimeFormatter.format(ms));
			}
			else {
				radio.setTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}

}
