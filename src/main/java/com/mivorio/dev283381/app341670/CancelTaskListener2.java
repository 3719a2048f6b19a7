package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Radio123506 radio;

    CancelTaskListener2(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When currentTask is null, cancelling leaves track info state and dialog 3 as they are.
        // currentTask itself is never cleared here.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            Radio123506.prepareTrackInfoDialog(radio);
            Radio123506.resetTrackInfoState(radio);
            radio.removeDialog(3);
        }
    }
}
