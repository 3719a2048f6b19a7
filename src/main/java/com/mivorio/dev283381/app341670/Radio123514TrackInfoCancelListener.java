/*
 * Cancel listener that clears Radio123514's showingTrackInfo, the flag the metadata callback sets
 * before showing dialog 2.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Cancelling Radio123514's track info dialog: it no longer counts as showing.
 */
final class Radio123514TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Radio123514 radio;

	Radio123514TrackInfoCancelListener(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
