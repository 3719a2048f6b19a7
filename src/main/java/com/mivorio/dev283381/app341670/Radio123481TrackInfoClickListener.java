/*
 * Button listener for Radio123481's track info dialog, the counterpart of the cancel listener for
 * dialogs closed with a button.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123481TrackInfoClickListener implements DialogInterface.OnClickListener {
    final Radio123481 radio;

    Radio123481TrackInfoClickListener(Radio123481 r) {
        this.radio = r;
    }

    /**
     * Any button clears showingTrackInfo; the which argument is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
