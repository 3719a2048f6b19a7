/*
 * Clears showingTrackInfo on any button click, whatever the value of which, so every choice ends
 * the track-info state.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio123478 radio;

    DialogClickListener(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
