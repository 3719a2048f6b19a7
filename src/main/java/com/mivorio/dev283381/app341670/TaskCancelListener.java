/*
 * Cancelling the loading dialog cancels the running track-info loader and allows it to be
 * interrupted, then resets the scroll, clears the task and removes dialog 3. Without a loader it
 * does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio123478 radio;

    TaskCancelListener(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
