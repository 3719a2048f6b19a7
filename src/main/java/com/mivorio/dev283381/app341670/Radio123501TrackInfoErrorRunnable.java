/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, with the activity
 * as the toast's context.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123501TrackInfoErrorRunnable implements Runnable {
    final Radio123501 radio;
    
    
    Radio123501TrackInfoErrorRunnable(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
