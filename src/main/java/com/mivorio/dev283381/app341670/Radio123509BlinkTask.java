package com.mivorio.dev283381.app341670;

/**
 * Toggles the current-time view between visible and invisible on each call. blinkVisible holds the
 * phase.
 */
final class Radio123509BlinkTask implements Runnable {
	final Radio123509 radio;

	Radio123509BlinkTask(final Radio123509 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			// VISIBLE (0) when the flag is set, INVISIBLE (4) otherwise. INVISIBLE keeps the
			// layout space.
			if (this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(0);
			} else {
				this.radio.currentTimeView.setVisibility(4);
			}
			// The flag flips after the view is updated, so calls alternate: show, hide, show.
			this.radio.blinkVisible = !this.radio.blinkVisible ? true : false;
		}
	}
}
