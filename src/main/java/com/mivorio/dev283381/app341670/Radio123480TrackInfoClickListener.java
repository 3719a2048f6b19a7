/*
 * Button listener for Radio123480's track info dialog that marks the dialog as closed, undoing the
 * flag set when the dialog was opened.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123480TrackInfoClickListener implements DialogInterface.OnClickListener {
    final Radio123480 radio;

    Radio123480TrackInfoClickListener(Radio123480 r) {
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
