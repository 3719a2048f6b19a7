package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class PlaybackCancelListenerA implements DialogInterface.OnCancelListener {
    final Radio123490 radio;

    PlaybackCancelListenerA(Radio123490 parent) {
        radio = parent;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as DialogDismissListenerA's button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
