/*
 * Clears the activity's showingTrackInfo flag when the dialog it is set on is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123500CancelFlagListener implements DialogInterface.OnCancelListener {
    final Radio123500 radio;
    
    
    Radio123500CancelFlagListener(Radio123500 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
