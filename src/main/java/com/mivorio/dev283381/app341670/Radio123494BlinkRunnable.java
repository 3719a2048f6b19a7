/*
 * Toggles Radio123494's current time view between visible and invisible on each run, driven by the
 * shared blinkVisible flag.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123494BlinkRunnable implements Runnable {
    final Radio123494 radio;

    Radio123494BlinkRunnable(Radio123494 activity) {
        this.radio = activity;
    }

    /**
     * Each run flips visibility, so repeated runs make the time blink. INVISIBLE keeps the
     * view's layout space.
     */
    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Example: with the flag true the view is shown and the flag becomes false, so the
            // next run hides it.
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
