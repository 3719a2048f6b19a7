/*
 * On dialog cancel, cancels Radio123487's running track info task with interruption, resets the
 * scroll, drops the task reference and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

@SuppressWarnings("synthetic-access")
final class StreamCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio123487 radio;

    StreamCancelTaskListener(final Radio123487 radio) {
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
}
