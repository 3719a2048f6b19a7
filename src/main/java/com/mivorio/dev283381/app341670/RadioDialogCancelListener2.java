package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class RadioDialogCancelListener2 implements
		DialogInterface.OnCancelListener {
	final Radio123498 radio;

	RadioDialogCancelListener2(Radio123498 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing without trackInfoTask. Otherwise it cancels the task, hides and resets
		// progress, and removes dialog 3.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.hideTrackInfoProgress();
			radio.resetTrackInfoProgress();
			radio.removeDialog(3);
		}
	}
}
