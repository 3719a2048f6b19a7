/*
 * Handles cancellation of a dialog by stopping the running track info task and undoing its setup:
 * the saved scroll is reset, the task is cleared and dialog 3 is removed.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123506TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio123506 radio;

    Radio123506TaskCancelListener(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When trackInfoTask is null, cancelling leaves track info state and dialog 3 as they are.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
