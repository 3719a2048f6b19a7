/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, with the
 * activity as the toast's context.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Radio123480 radio;

    TrackInfoErrorToast(Radio123480 r) {
        this.radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
