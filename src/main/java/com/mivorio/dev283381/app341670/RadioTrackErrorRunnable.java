/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched. It leaves the
 * track-info task and the track fields unchanged.
 */
package com.mivorio.dev283381.app341670;

final class RadioTrackErrorRunnable implements Runnable {
    final Radio123498 radio;

    RadioTrackErrorRunnable(Radio123498 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info,
                android.widget.Toast.LENGTH_LONG).show();
    }
}
