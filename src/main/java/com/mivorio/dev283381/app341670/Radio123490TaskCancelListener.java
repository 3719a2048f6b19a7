/*
 * Cancel listener for Radio123490's dialog 3. It stops the running track info task and clears the
 * state kept for it.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123490TaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio123490 radio;

    Radio123490TaskCancelListener(Radio123490 parent) {
        radio = parent;
    }

    public void onCancel(DialogInterface dialog) {
        // With no task, nothing happens here, and dialog 3 stays. cancel(true) allows the worker
        // thread to be interrupted.
        if (radio.trackInfoTask != null) {
            // cancel runs before clearTrackInfoTask, while trackInfoTask is known to be non-null.
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
