/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123509ErrorToastTask implements Runnable {
	final Radio123509 radio;

	Radio123509ErrorToastTask(final Radio123509 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
