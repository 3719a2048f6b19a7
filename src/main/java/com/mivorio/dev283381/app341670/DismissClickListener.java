/*
 * Clears radio.showingTrackInfo when any button of its dialog is clicked; which button is ignored.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Radio123506 radio;

    DismissClickListener(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
