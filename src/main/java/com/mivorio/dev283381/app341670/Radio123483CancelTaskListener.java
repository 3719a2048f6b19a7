/*
 * When its dialog is cancelled and a track info task exists, cancels that task with interruption,
 * resets the track info scroll, clears the task and removes dialog 3.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123483CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio123483 radio;
	
	Radio123483CancelTaskListener(Radio123483 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.resetTrackInfoScroll();
			radio.clearTrackInfoTask();
			radio.removeDialog(3);
		}
	}
	
}
