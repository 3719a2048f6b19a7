/*
 * Dialog click listener that sets showingTrackInfo to false for any button, ignoring which button
 * the which argument names.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

@SuppressWarnings("synthetic-access")
final class ClickFlagClearer implements DialogInterface.OnClickListener {
    final Radio123486 radio;

    ClickFlagClearer(final Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
