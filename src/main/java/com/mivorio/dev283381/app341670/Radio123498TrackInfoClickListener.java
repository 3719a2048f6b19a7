/*
 * Button listener that, like the cancel listener, only writes Radio123498's showingTrackInfo flag,
 * and it does not use the dialog argument either.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123498TrackInfoClickListener implements
		DialogInterface.OnClickListener {
	final Radio123498 radio;

	Radio123498TrackInfoClickListener(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag; which is unused.
		radio.showingTrackInfo = false;
	}
}
