/*
 * Clears radio.showingTrackInfo when the dialog it is attached to is cancelled, matching
 * DismissClickListener.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio123506 radio;

    DismissCancelListener(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
