/*
 * Button click listener bound to a Radio123494 activity. It only sets showingTrackInfo to false
 * and changes no dialog or task state itself.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123494TrackInfoClickListener implements DialogInterface.OnClickListener {
    final Radio123494 radio;

    Radio123494TrackInfoClickListener(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Clears the showing flag when any dialog button is pressed. The which argument is ignored.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
