/*
 * When the dialog is cancelled, stops any pending track-info load and resets the related state;
 * with no task it does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio123485 radio;

    CancelTaskDialogListener(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a non-null task is cancelled, so the scroll reset and dialog removal below also
        // happen only then.
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            // Close the loading dialog
            radio.removeDialog(3);
        }
    }
}
