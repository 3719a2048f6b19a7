package com.mivorio.dev283381.app341670;

/**
 * Each run flips the current-time view between shown and hidden, so posting it repeatedly makes
 * the time blink. A null view leaves everything unchanged.
 */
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
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden view keeps its layout
                // space.
                visibility = 0;
            } else {
                visibility = 4;
            }
            radio.currentTimeView.setVisibility(visibility);
            // Flip the flag so the next run applies the opposite visibility.
            radio.blinkVisible = (radio.blinkVisible ? false : true);
        }
    }
}
