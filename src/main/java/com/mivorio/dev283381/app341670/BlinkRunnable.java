package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Each run shows or hides the time view and flips the flag, so repeated runs make it blink.
 * INVISIBLE keeps its layout space. Does nothing without a view.
 */
final class BlinkRunnable implements Runnable {
    final Radio123478 radio;

    BlinkRunnable(Radio123478 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
