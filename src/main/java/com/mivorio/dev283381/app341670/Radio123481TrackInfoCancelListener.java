/*
 * Cancel listener for Radio123481's track info dialog that resets showingTrackInfo, which the info
 * callback and the runnable set before showing the dialog.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123481TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio123481 radio;

    Radio123481TrackInfoCancelListener(Radio123481 r) {
        this.radio = r;
    }

    /**
     * Clears showingTrackInfo when the dialog is cancelled rather than closed with a button.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
