/*
 * Clears the owning Radio123491's showingTrackInfo flag when the dialog that this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123491TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The activity whose flag onCancel writes. It is set once in the constructor and used without
     * a null check.
     */
    final Radio123491 radio;

    Radio123491TrackInfoCancelListener(Radio123491 parent) {
        radio = parent;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as Radio123491TrackInfoClickListener's
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
