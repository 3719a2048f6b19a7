/*
 * Ends a track info request on Radio123492 with no result: loading dialog 3 is removed, then the
 * unable_to_get_track_info string shows as a long toast.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Closes Radio123492's track info progress dialog and reports that no track info could be had.
 */
final class NoPendingTrackNotifier implements Runnable {
    final Radio123492 radio;

    NoPendingTrackNotifier(Radio123492 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
