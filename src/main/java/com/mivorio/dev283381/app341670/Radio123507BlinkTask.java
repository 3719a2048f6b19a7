package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible, which makes it blink. run does not
 * repost itself, so each call flips the view once.
 */
final class Radio123507BlinkTask implements Runnable {
	final Radio123507 radio;

	Radio123507BlinkTask(final Radio123507 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			// VISIBLE when the flag is set, INVISIBLE otherwise. INVISIBLE keeps the
			// view's layout space, so nothing around it shifts.
			if (this.radio.blinkVisible) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after the view is updated, so calls alternate: show, hide, show.
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
