/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it listens to is cancelled, such
 * as by the back key.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123484CancelDismissListener implements DialogInterface.OnCancelListener {

	final Radio123484 radio;
	
	Radio123484CancelDismissListener(Radio123484 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
