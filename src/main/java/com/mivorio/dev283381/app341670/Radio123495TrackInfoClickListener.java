/*
 * Clears the radio screen's showingTrackInfo flag when any button of the dialog it is attached to
 * is pressed, whatever the button index.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123495TrackInfoClickListener
    implements DialogInterface.OnClickListener {
    Radio123495TrackInfoClickListener(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
            
    final Radio123495 radio;
}
