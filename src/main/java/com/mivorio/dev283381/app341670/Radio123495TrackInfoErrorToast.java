/*
 * Runnable that removes dialog 3 from the radio screen and then shows a long toast saying the
 * track info could not be fetched.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123495TrackInfoErrorToast
    implements Runnable {
    Radio123495TrackInfoErrorToast(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    final Radio123495 radio;
}
