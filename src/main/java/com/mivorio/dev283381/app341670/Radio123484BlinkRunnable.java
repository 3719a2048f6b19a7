package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123484BlinkRunnable implements Runnable {
	
	final Radio123484 radio;
	
	Radio123484BlinkRunnable(Radio123484 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			// Each run shows or hides the time view by blinkVisible, then flips the flag.
			// Nothing happens while the view is null.
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}		
	}
}
