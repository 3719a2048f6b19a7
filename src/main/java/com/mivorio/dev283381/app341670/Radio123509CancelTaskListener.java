/*
 * On dialog cancel, interrupts the running track-info task, resets the scroll, clears the task and
 * removes dialog 3. Nothing happens if no task exists.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123509CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio123509 radio;

	Radio123509CancelTaskListener(final Radio123509 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.resetTrackInfoScroll();
			this.radio.clearTrackInfoTask();
			this.radio.removeDialog(3);
		}
	}
}
