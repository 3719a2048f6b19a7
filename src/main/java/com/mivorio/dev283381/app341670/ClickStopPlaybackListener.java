/*
 * Clears showingTrackInfo on a click on the dialog it is attached to; whichButton is ignored, so
 * every button acts the same.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class ClickStopPlaybackListener implements DialogInterface.OnClickListener {
    final Radio123485 radio;

    ClickStopPlaybackListener(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
