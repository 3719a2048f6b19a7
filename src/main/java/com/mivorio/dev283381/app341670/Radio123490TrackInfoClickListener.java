/*
 * Resets the owning Radio123490's showingTrackInfo flag whenever any button of the dialog it is
 * attached to is pressed.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123490TrackInfoClickListener implements DialogInterface.OnClickListener {

    /**
     * The owner whose flag onClick writes. It is fixed at construction.
     */
    final Radio123490 radio;

    Radio123490TrackInfoClickListener(Radio123490 parent) {
        radio = parent;
    }

    /**
     * Any button clears showingTrackInfo; the button argument is ignored.
     */
    public void onClick(DialogInterface dialog, int button) {
        radio.showingTrackInfo = false;
    }
}
