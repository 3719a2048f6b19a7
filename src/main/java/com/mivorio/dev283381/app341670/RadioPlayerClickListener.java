package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class RadioPlayerClickListener implements
        DialogInterface.OnClickListener {
    final Radio123496 radio;

    RadioPlayerClickListener(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; which is ignored.
        radio.showingTrackInfo = false;
    }
}
