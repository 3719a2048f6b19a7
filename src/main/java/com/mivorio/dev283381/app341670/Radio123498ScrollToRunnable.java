/*
 * Runnable that holds a scroll view and the Radio123498 screen; it reads trackInfoScrollY when it
 * runs, not when it is created, so later changes to that field take effect.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123498ScrollToRunnable implements Runnable {
	final Radio123498 radio;

	final ScrollView scrollView;

	Radio123498ScrollToRunnable(Radio123498 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Scrolls to the saved trackInfoScrollY with x fixed at 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
