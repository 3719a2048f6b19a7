/*
 * Cancel listener that sets showingTrackInfo to false, so that together with the click listener
 * both ways of closing the track info dialog clear the flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123494TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio123494 radio;

    Radio123494TrackInfoCancelListener(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Clears the showing flag when the dialog is cancelled rather than closed by a button.
     */
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
