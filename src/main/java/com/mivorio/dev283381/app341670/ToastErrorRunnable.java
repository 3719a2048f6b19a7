/*
 * Removes dialog 3 and shows a long toast that track info is unavailable, using the radio as the
 * Context.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
	
	ToastErrorRunnable(Radio123511 r) {
		radio = r;
	}
	
	final Radio123511 radio;

}
