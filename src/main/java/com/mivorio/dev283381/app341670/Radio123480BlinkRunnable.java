package com.mivorio.dev283381.app341670;

/**
 * Each run shows or hides the time view and flips the flag, so repeated runs blink it. 4 is
 * INVISIBLE. Does nothing without a view.
 */
final class Radio123480BlinkRunnable implements Runnable {
    final Radio123480 radio;

    Radio123480BlinkRunnable(Radio123480 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            if (!radio.blinkVisible) {
                z = true;
            }
            radio.blinkVisible = z;
        }
    }
}
