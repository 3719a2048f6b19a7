/*
 * Lets the user abort the track info lookup by cancelling its progress dialog.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Cancelling Radio123514's "getting track info" dialog cancels the running loader, forgets it and
 * its item, and closes dialog 3. Without a loader it does nothing.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	private final Radio123514 radio;

	ProgressCancelListener(Radio123514 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The null check makes a second cancel, after the task was cleared, do nothing.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio123514.resetTrackInfoScroll(radio);
			Radio123514.clearTrackInfoTask(radio);
			Radio123514.clearPendingTrackInfoItem(radio);
			// removeDialog drops the dialog, so the next time it is shown it is built anew.
			radio.removeDialog(3);
		}
	}
}
