package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class RadioPlayerCancelListener2 implements
		DialogInterface.OnCancelListener {
	final Radio123498 radio;

	RadioPlayerCancelListener2(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears showingTrackInfo.
		radio.showingTrackInfo = false;
	}
}
