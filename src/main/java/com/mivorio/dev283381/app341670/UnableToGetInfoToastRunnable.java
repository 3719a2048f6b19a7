/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class UnableToGetInfoToastRunnable implements Runnable {
    final Radio123485 radio;

    UnableToGetInfoToastRunnable(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Close the loading dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
