/*
 * Ends a track info request that found nothing: dialog 3 goes first, so the loading spinner is
 * gone when the long toast appears.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Closes Radio123514's loading dialog 3 and says, in a long toast, that no track info could be had.
 */
final class NoItemRunnable implements Runnable {
	private final Radio123514 radio;

	NoItemRunnable(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
