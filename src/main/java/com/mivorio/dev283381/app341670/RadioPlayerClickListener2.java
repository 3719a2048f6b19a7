package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class RadioPlayerClickListener2 implements
		DialogInterface.OnClickListener {
	final Radio123498 radio;

	RadioPlayerClickListener2(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag; which is unused.
		radio.showingTrackInfo = false;
	}
}
