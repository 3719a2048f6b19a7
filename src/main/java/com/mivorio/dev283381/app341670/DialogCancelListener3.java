package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements DialogInterface.OnCancelListener {
    DialogCancelListener3(Radio123495 arg1) {
        radio = arg1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
            
    final Radio123495 radio;
}
