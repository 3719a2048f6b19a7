/*
 * If a lookup task exists, this cancel listener cancels it with interruption allowed, resets the
 * scroll offset, drops the task reference and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123495TaskCancelListener
    implements DialogInterface.OnCancelListener {
    Radio123495TaskCancelListener(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
            
    final Radio123495 radio;
}
