/*
 * Resets Radio123493's showingTrackInfo flag when the track info dialog is cancelled, such as by
 * the back key.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123493TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio123493 radio;

    Radio123493TrackInfoCancelListener(Radio123493 activity) {
        this.radio = activity;
    }

    /**
     * Clears the showing flag when the dialog is cancelled rather than closed by a button.
     */
    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // The flag is set true by the track info callbacks before dialog 2 is shown.
        this.radio.showingTrackInfo = false;
    }
}
