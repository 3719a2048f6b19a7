/*
 * Dialog click listener for Radio123487 that sets showingTrackInfo to false for any button,
 * ignoring the which argument.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

@SuppressWarnings("synthetic-access")
final class StreamClickFlagClearer implements DialogInterface.OnClickListener {
    final Radio123487 radio;

    StreamClickFlagClearer(final Radio123487 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
