/*
 * Clears the activity's showingTrackInfo flag when the dialog it is set on is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123501CancelFlagListener implements DialogInterface.OnCancelListener {
    final Radio123501 radio;
    
    
    Radio123501CancelFlagListener(Radio123501 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
