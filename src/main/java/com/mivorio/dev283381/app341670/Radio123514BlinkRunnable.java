/*
 * Reads and toggles blinkVisible on Radio123514, so each run sets the opposite visibility of the
 * run before. A missing time view leaves the flag untouched.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * One blink step for Radio123514's time view: each run flips its visibility, so the fader's
 * repeated runs make it blink.
 */
final class Radio123514BlinkRunnable implements Runnable {
	private final Radio123514 radio;

	Radio123514BlinkRunnable(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
