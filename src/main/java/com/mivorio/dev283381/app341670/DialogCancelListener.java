/*
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key, so track info
 * no longer counts as shown.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio123478 radio;

    DialogCancelListener(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
