package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements
        DialogInterface.OnCancelListener {
    final Radio123496 radio;

    RadioDialogCancelListener(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no trackInfoTask nothing happens. Otherwise the task is cancelled with
        // cancel(true), the dialog scroll and the task are reset, and dialog 3 is
        // removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
