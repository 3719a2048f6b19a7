/*
 * Pairs with TrackInfoCancelListener, so every way of closing the dialog clears the same flag.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears the track info flag of Radio123489 when its dialog is closed with a button.
 */
@SuppressWarnings("synthetic-access")
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
    final Radio123489 radio;

    TrackInfoDismissListener(final Radio123489 radio) {
        this.radio = radio;
    }

    /**
     * Any button, whatever which is, clears showingTrackInfo, the same as cancelling does.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is the only change made here.
        radio.showingTrackInfo = false;
    }
}
