package com.mivorio.dev283381.app341670;

/**
 * Each run shows or hides the time view and flips the flag, so repeated runs make it blink. 4 is
 * INVISIBLE, which keeps its layout space. Does nothing without a view.
 */
final class BlinkRunnable implements Runnable {
    final Radio123478 radio;

    BlinkRunnable(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            if (!radio.blinkVisible) {
                z = true;
            }
            radio.blinkVisible = z;
        }
    }
}
