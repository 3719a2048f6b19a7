/*
 * Takes the same four steps as TrackInfoLoadCancelListener, for Radio123492 and its trackInfoTask
 * field.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Cancelling Radio123492's track info progress dialog stops the running lookup. With no task,
 * nothing is reset and dialog 3 is not removed.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio123492 radio;

    TrackInfoProgressCancelListener(Radio123492 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            // true lets a running task's worker thread be interrupted.
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            // Dropping the cached dialog makes the next showDialog(3) build it afresh.
            radio.removeDialog(3);
        }
    }
}
