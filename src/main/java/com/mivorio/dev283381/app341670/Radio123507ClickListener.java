/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whatever the which value.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123507ClickListener implements DialogInterface.OnClickListener {
	final Radio123507 radio;

	Radio123507ClickListener(final Radio123507 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.radio.showingTrackInfo = false;
	}
}
