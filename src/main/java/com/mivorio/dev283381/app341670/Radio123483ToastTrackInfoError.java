/*
 * Removes dialog 3, then shows a long toast from the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123483ToastTrackInfoError implements Runnable {

	final Radio123483 radio;
	
	Radio123483ToastTrackInfoError(Radio123483 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
