/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled, and
 * does nothing else.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class CancelStopPlaybackListener implements DialogInterface.OnCancelListener {
    final Radio123485 radio;

    CancelStopPlaybackListener(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
