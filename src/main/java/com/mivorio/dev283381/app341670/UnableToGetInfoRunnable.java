/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * radio as its context.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio123506 radio;

    UnableToGetInfoRunnable(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
