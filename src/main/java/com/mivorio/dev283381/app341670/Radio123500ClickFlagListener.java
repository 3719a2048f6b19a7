/*
 * Clears showingTrackInfo on any button click in the dialog; the button index i is not read.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123500ClickFlagListener implements DialogInterface.OnClickListener {
    final Radio123500 radio;
    
    
    Radio123500ClickFlagListener(Radio123500 radio) {
        this.radio = radio;
    }
    
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
