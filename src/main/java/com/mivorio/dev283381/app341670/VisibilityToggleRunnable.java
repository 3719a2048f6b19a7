/*
 * Each run flips radio.timeCurrent between visible and invisible, and does nothing while that view
 * is null.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Runnable used to toggle the blink view visibility.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Radio123506 radio;

    VisibilityToggleRunnable(Radio123506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            if (radio.blinkVisible) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag is inverted after use, so it holds the state the next run will apply, not
            // the current one.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
