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
		if (radio.seekBar != null) {
			int ms = radio.audioService.getPosition();
			// A position of -1 shows 0:00, though the seek bar still receives -1.
			if (ms != -1) {
				radio.seekBar.setProgress(ms);				
				radio.setCurrentTimeText(Radio123484.timeToString(ms));
			}
			else {
				radio.seekBar.setProgress(ms);				
				radio.setCurrentTimeText("0:00");
			}
			
			// Reposts positionUpdater after one second only while playing; otherwise the updates
			// stop.
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			}
		}
		else {
			int ms = radio.audioService.getPosition();
			if (ms != -1) {
				radio.setCurrentTimeText(Radio123484.timeToString(ms));
			}
			else {
				radio.setCurrentTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}

}
