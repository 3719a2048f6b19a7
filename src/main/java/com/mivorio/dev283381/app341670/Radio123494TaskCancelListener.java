/*
 * Cancel listener bound to a Radio123494 activity that tears down the pending track info lookup
 * when its dialog is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123494TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio123494 radio;

    Radio123494TaskCancelListener(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Cancelling the dialog also stops the running lookup and interrupts it if needed. With no
     * task, nothing is reset and dialog 3 is not removed.
     */
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.resetTrackInfoScroll();
            // The task reference is cleared only after cancel has been called through it, and
            // dialog 3 is removed last.
            this.radio.clearTrackInfoTask();
            this.radio.removeDialog(3);
        }
    }
}
