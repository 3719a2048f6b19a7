/*
 * Runnable that switches Radio123490's timeCurrentView between visible and invisible on each run,
 * storing the next state in the activity's blinkVisible flag.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Blinks the time of Radio123490 while it is paused.
 */
final class Radio123490BlinkRunnable implements Runnable {
    /**
     * The activity whose timeCurrentView and blinkVisible fields each run reads and flips.
     */
    final Radio123490 radio;

    Radio123490BlinkRunnable(Radio123490 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips blinkVisible, so successive runs alternate between visible and invisible.
        // With no view, nothing changes.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
