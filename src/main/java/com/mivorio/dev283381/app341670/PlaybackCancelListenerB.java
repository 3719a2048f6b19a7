package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class PlaybackCancelListenerB implements DialogInterface.OnCancelListener {
    final Radio123491 radio;

    PlaybackCancelListenerB(Radio123491 parent) {
        radio = parent;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as DialogDismissListenerB's button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
