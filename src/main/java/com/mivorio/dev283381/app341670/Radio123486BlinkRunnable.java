/*
 * Runnable that toggles the Radio123486 time view between visible and invisible, using the
 * activity's blinkVisible field as shared state. run never reposts itself, so the blink timing
 * comes from whatever schedules it.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123486BlinkRunnable implements Runnable {
    final Radio123486 radio;

    Radio123486BlinkRunnable(Radio123486 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips blinkVisible, so successive runs alternate between visible and invisible.
        // With no view, nothing changes.
        if (radio.timeCurrentView != null) {
            // Visibility follows the flag's value before the flip. A true flag shows the view and
            // leaves false for the next run.
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
