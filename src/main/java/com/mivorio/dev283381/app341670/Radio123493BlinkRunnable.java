/*
 * Each run applies blinkVisible to Radio123493's current-time view and then inverts it. It never
 * reschedules itself, so whoever posts it sets the blink rate. Without a view the flag is left
 * unchanged, and the next run starts from the same phase.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Toggles Radio123493's current-time view between visible and invisible on each call. blinkVisible
 * holds the phase.
 */
final class Radio123493BlinkRunnable implements Runnable {
    final Radio123493 radio;

    Radio123493BlinkRunnable(Radio123493 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // INVISIBLE keeps the layout space.
            radio.currentTimeView.setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // The flag flips after the view is updated, so calls alternate: show, hide, show.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
