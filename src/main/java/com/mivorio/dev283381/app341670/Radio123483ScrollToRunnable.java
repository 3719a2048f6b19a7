/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, which is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123483ScrollToRunnable implements Runnable {

	final Radio123483 radio;
	final ScrollView view;
	
	Radio123483ScrollToRunnable(Radio123483 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}

}
