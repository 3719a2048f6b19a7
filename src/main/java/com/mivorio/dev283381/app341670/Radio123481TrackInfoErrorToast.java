/*
 * Failure path of Radio123481's track info lookup; unlike the result callback, it leaves the
 * pending task and the info fields as they are.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123481TrackInfoErrorToast implements Runnable {
    final Radio123481 radio;

    Radio123481TrackInfoErrorToast(Radio123481 r) {
        this.radio = r;
    }

    /**
     * Closes dialog 3 and reports the failure as a long toast instead of opening the info dialog.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
