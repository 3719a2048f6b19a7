/*
 * Applies a saved vertical scroll offset to Radio123514's track info view when posted, reading
 * trackInfoScrollY at run time, so a value saved after posting still counts.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Scrolls Radio123514's track info view to the saved trackInfoScrollY, at x 0.
 */
final class ScrollToEndRunnable implements Runnable {
	private final Radio123514 radio;
	private final ScrollView scrollView;

	ScrollToEndRunnable(Radio123514 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
