/*
 * Button listener that clears showingTrackInfo on Radio123514 whatever button it gets, pairing
 * with the cancel listener.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * The OK button of Radio123514's track info dialog: the dialog no longer counts as showing.
 */
final class Radio123514TrackInfoOkListener implements DialogInterface.OnClickListener {
	private final Radio123514 radio;

	Radio123514TrackInfoOkListener(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
