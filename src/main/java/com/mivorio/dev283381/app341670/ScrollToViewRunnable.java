/*
 * Scrolls the view to x 0 and the radio's trackInfoScrollY, read when run rather than when
 * constructed.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollToViewRunnable implements Runnable {

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}

	ScrollToViewRunnable(Radio123511 r, ScrollView v) {
		radio = r;
		view = v;
	}
	
	final Radio123511 radio;
	final ScrollView view;
}
