/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123507CancelListener implements DialogInterface.OnCancelListener {
	final Radio123507 radio;

	Radio123507CancelListener(final Radio123507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
