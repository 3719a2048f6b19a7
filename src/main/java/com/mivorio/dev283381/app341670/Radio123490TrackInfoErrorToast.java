/*
 * A runnable that removes Radio123490's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123490TrackInfoErrorToast implements Runnable {

    final Radio123490 radio;

    Radio123490TrackInfoErrorToast(Radio123490 parent) {
        radio = parent;
    }

    /**
     * Only dialog 3 is removed. The loading state and the task are left unchanged.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        // The activity itself serves as the toast's Context.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
