package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Does nothing when no info task is set. Otherwise it cancels the task, then resets the dialog scroll,
 * forgets the task and closes dialog 3.
 */
final class Radio123501CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio123501 radio;
    
    
    Radio123501CancelTaskListener(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
