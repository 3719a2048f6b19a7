/*
 * Cancel hook for the Radio123498 screen; paired with its click listener, it leaves
 * showingTrackInfo false whether the dialog is cancelled or a button is pressed.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123498TrackInfoCancelListener implements
		DialogInterface.OnCancelListener {
	final Radio123498 radio;

	Radio123498TrackInfoCancelListener(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears showingTrackInfo.
		radio.showingTrackInfo = false;
	}
}
