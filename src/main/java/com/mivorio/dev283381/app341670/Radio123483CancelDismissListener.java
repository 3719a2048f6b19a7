/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it listens to is cancelled, such
 * as by the back key.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123483CancelDismissListener implements DialogInterface.OnCancelListener {

	final Radio123483 radio;
	
	Radio123483CancelDismissListener(Radio123483 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
