/*
 * Removes dialog 3 on Radio123486 and shows a long toast saying track info could not be fetched;
 * it must run on the UI thread.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

@SuppressWarnings("synthetic-access")
final class TrackInfoToast implements Runnable {
    final Radio123486 radio;

    TrackInfoToast(final Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
