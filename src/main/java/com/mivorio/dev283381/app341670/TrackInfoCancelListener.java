/*
 * On cancel it changes only showingTrackInfo; TrackInfoDismissListener does the same for button
 * presses, so both ways of closing agree.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Radio123489 when its dialog is cancelled.
 */
@SuppressWarnings("synthetic-access")
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio123489 radio;

    TrackInfoCancelListener(final Radio123489 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, which is set just before the dialog is shown.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is not removed or rebuilt here.
        radio.showingTrackInfo = false;
    }
}
