/*
 * Clears the owning Radio123490's showingTrackInfo flag when the dialog that this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123490TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The activity whose flag onCancel writes. It is set once in the constructor and used without
     * a null check.
     */
    final Radio123490 radio;

    Radio123490TrackInfoCancelListener(Radio123490 parent) {
        radio = parent;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as Radio123490TrackInfoClickListener's
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
