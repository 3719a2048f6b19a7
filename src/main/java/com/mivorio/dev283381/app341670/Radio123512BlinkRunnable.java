/*
 * Each run applies blinkVisible to currentTimeView and then inverts it, so the flag always holds
 * the state the next run will apply; a null view skips both steps.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * One blink step for the current time view. Each run flips its visibility, so repeated posting
 * makes it blink.
 */
final class Radio123512BlinkRunnable implements Runnable {

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
	Radio123512BlinkRunnable(Radio123512 r) {
		radio = r;
	}
	
	final Radio123512 radio;

}
