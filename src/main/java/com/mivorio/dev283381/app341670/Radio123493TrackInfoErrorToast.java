/*
 * Handles a failed track info lookup on Radio123493 by closing dialog 3 and showing a long error
 * toast.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123493TrackInfoErrorToast implements Runnable {
    final Radio123493 radio;

    Radio123493TrackInfoErrorToast(Radio123493 activity) {
        this.radio = activity;
    }

    /**
     * Closes dialog 3 and reports the failure with a long toast.
     */
    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
