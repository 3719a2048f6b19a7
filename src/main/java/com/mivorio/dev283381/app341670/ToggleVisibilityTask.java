/*
 * Blinks the current time text: each run applies blinkVisible to timeCurrentView, then flips the
 * flag so the next run does the opposite.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {
    final Radio123481 radio;

    ToggleVisibilityTask(Radio123481 r) {
        this.radio = r;
    }

    @Override
    public final void run() {
        // When the view is missing, the flag stays as it is.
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
