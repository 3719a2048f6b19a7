/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it was.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123484ClickDismissListener implements DialogInterface.OnClickListener {

	final Radio123484 radio;
	
	Radio123484ClickDismissListener(Radio123484 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
