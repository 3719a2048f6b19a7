/*
 * Cancel hook for Radio123496 that only writes the screen's showingTrackInfo field and never reads
 * the dialog it receives.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled. The click listener clears it for any
 * button.
 */
final class Radio123496TrackInfoCancelListener implements
        DialogInterface.OnCancelListener {
    final Radio123496 radio;

    Radio123496TrackInfoCancelListener(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
