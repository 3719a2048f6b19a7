/*
 * Dialog cancel listener for Radio123487 that only sets showingTrackInfo to false, whatever dialog
 * it is attached to.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

@SuppressWarnings("synthetic-access")
final class StreamCancelFlagClearer implements DialogInterface.OnCancelListener {
    final Radio123487 radio;

    StreamCancelFlagClearer(final Radio123487 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
