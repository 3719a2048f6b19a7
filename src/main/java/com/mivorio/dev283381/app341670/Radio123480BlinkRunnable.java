/*
 * Performs one blink step for Radio123480's current-time view, reading and toggling the activity's
 * shared blinkVisible flag.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Each run shows or hides the time view and flips the flag, so repeated runs blink it. Does
 * nothing without a view.
 */
final class Radio123480BlinkRunnable implements Runnable {
    final Radio123480 radio;

    Radio123480BlinkRunnable(Radio123480 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when a view exists, so runs without a view leave the blink phase
            // unchanged.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
