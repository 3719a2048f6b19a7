/*
 * When the dialog is cancelled, cancels any pending track-info task with cancel(true), then resets
 * scroll, clears the task and removes dialog 3.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.resetTrackInfoScroll();
			radio.clearTrackInfoTask();
			radio.removeDialog(3);
		}
	}
	
	CancelTaskOnCancelListener(Radio123511 r) {
		radio = r;
	}
	
	final Radio123511 radio;

}
