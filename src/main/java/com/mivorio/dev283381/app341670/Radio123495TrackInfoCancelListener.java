/*
 * Cancel listener that only sets the activity's showingTrackInfo to false, whichever dialog it is
 * attached to.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123495TrackInfoCancelListener
    implements DialogInterface.OnCancelListener {
    Radio123495TrackInfoCancelListener(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
            
    final Radio123495 radio;
}
