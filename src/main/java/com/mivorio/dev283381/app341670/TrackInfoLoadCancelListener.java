/*
 * Undoes a started lookup in four steps: cancel the task, reset the scroll offset, drop the task,
 * remove dialog 3.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Cancels the track info loader of Radio123489 with its progress dialog.
 */
@SuppressWarnings("synthetic-access")
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio123489 radio;

    TrackInfoLoadCancelListener(final Radio123489 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only while a track info task exists. cancel(true) may interrupt its thread before
        // the UI is restored.
        if (radio.trackInfoLoader != null) {
            // Passing true also interrupts the task's worker thread if it is running, not just
            // marking it cancelled.
            radio.trackInfoLoader.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            // removeDialog drops the cached dialog, so the next showDialog(3) builds a new one.
            radio.removeDialog(3);
        }
    }
}
