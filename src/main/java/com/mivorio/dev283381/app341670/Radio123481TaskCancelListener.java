/*
 * Cancel listener that stops Radio123481's pending track info task and closes dialog 3.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123481TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio123481 radio;

    Radio123481TaskCancelListener(Radio123481 r) {
        this.radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing if no task is pending. Otherwise it interrupts the task and resets the
        // track info state.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            // The task reference is cleared after cancelling, so a second cancel finds null and
            // does nothing.
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
