/*
 * When the dialog is cancelled, stops a running track-info task and undoes its state; with no task
 * set, nothing happens.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123500CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio123500 radio;
    
    
    Radio123500CancelTaskListener(Radio123500 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            // cancel(true) allows the worker thread to be interrupted before the scroll, the task
            // and dialog 3 are reset.
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
