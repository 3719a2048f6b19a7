/*
 * Toggles the elapsed time view with the activity's blinkVisible flag. The view takes the flag's
 * current value, then the flag flips. A missing view leaves the flag unchanged.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * One blink step for the elapsed time view. Each run flips its visibility, so repeated posting
 * makes it blink.
 */
final class Radio123511BlinkRunnable implements Runnable {

	@Override
	public final void run() {
		if (radio.elapsedTimeView != null) {
			if (radio.blinkVisible) {
				radio.elapsedTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.elapsedTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
	Radio123511BlinkRunnable(Radio123511 r) {
		radio = r;
	}
	
	final Radio123511 radio;

}
