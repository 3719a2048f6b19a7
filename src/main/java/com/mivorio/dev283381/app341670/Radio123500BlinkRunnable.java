/*
 * Flips the current-time view between visible and invisible on each run, using the activity's
 * shared blinkVisible flag; the timing comes from whoever posts this runnable.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123500BlinkRunnable implements Runnable {
    final Radio123500 radio;


    Radio123500BlinkRunnable(Radio123500 radio) {
        this.radio = radio;
    }
    

    @Override
    public final void run() {
        int visibility;
        
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                visibility = View.VISIBLE;
            } else {
                // INVISIBLE, so the hidden view keeps its layout space.
                visibility = View.INVISIBLE;
            }
            radio.currentTimeView.setVisibility(visibility);
            // The flag is toggled after it is applied, so a run with it true shows the view and
            // the next run hides it.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
