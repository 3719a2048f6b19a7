package com.mivorio.dev283381.app341670;

import android.view.View;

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
			// VISIBLE when the flag is set, INVISIBLE otherwise. INVISIBLE keeps the
			// layout space.
			if (this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after the view is updated, so calls alternate: show, hide, show.
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
