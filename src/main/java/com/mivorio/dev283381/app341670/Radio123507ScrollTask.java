/*
 * Scrolls the given view to the stored trackInfoScrollY, with the horizontal offset always 0.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123507ScrollTask implements Runnable {
	final Radio123507 radio;
	final ScrollView scrollView;

	Radio123507ScrollTask(final Radio123507 radio,
			final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
