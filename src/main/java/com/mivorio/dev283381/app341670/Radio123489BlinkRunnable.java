/*
 * Runnable that toggles the visibility of Radio123489's currentTimeView on each run, keeping the
 * next state in the activity's blinkVisible flag.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Blinks the time of Radio123489 while it is paused.
 */
@SuppressWarnings("synthetic-access")
final class Radio123489BlinkRunnable implements Runnable {
    /**
     * Each run reads and writes this activity's currentTimeView and blinkVisible fields.
     */
    final Radio123489 radio;

    Radio123489BlinkRunnable(final Radio123489 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips currentTimeView between visible and invisible, so repeated runs make it
     * blink. It does nothing while currentTimeView is null.
     */
    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after it is applied, so starting from true the runs give visible,
            // invisible, visible.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
