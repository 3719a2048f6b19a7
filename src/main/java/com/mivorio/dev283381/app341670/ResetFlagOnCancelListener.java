/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled rather than closed by a
 * button.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	
	ResetFlagOnCancelListener(Radio123511 r) {
		radio = r;
	}
	
	final Radio123511 radio;

}
