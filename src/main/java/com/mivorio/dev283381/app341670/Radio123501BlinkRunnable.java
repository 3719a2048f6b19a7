/*
 * Flips timeCurrentView between visible and invisible on each run, using the shared blinkVisible
 * flag; the caller that posts it sets the rhythm.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123501BlinkRunnable implements Runnable {
    final Radio123501 radio;


    Radio123501BlinkRunnable(Radio123501 radio) {
        this.radio = radio;
    }


    @Override
    public final void run() {
        int visibility;

        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                visibility = View.VISIBLE;
            } else {
                // INVISIBLE, so the view keeps its space while hidden.
                visibility = View.INVISIBLE;
            }
            radio.timeCurrentView.setVisibility(visibility);
            // Toggled after use, so a run with the flag true shows the view and the next run hides
            // it.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
