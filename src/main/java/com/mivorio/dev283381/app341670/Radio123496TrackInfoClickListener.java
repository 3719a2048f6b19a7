/*
 * Button listener for Radio123496; with its cancel counterpart, it leaves showingTrackInfo false
 * whether the dialog is cancelled or a button is pressed.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123496TrackInfoClickListener implements
        DialogInterface.OnClickListener {
    final Radio123496 radio;

    Radio123496TrackInfoClickListener(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; which is ignored.
        radio.showingTrackInfo = false;
    }
}
