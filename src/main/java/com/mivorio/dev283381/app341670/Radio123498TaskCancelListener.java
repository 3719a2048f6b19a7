/*
 * Cancel listener for Radio123498 that aborts the running track info task. cancel(true) lets the
 * task's thread be interrupted if it is mid-run.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123498TaskCancelListener implements
		DialogInterface.OnCancelListener {
	final Radio123498 radio;

	Radio123498TaskCancelListener(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing without trackInfoTask. Otherwise it cancels the task, resets the dialog
		// scroll, forgets the task and removes dialog 3.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.resetTrackInfoScroll();
			radio.clearTrackInfoTask();
			radio.removeDialog(3);
		}
	}
}
