/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, for a Radio123496
 * screen rather than Radio123498.
 */
package com.mivorio.dev283381.app341670;

final class RadioTrackInfoErrorTask implements Runnable {
    final Radio123496 radio;

    RadioTrackInfoErrorTask(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info,
                android.widget.Toast.LENGTH_LONG).show();
    }
}
