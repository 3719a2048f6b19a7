/*
 * Handles a failed track-info lookup, leaving showingTrackInfo and the stored track-info fields
 * untouched and opening no details dialog.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio123478 radio;

    TrackInfoErrorRunnable(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Closes loading dialog 3, then shows a long toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
