/*
 * Clears the radio's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * was.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
	
	DismissDialogListener(Radio123511 r) {
		radio = r;
	}
	
	final Radio123511 radio;

}
