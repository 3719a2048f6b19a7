package com.mivorio.dev283381.app341670;

import android.view.View;

@SuppressWarnings("synthetic-access")
final class VisibilityToggler implements Runnable {
    final Radio123487 radio;

    VisibilityToggler(final Radio123487 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips timeCurrentView between visible and invisible, so repeated runs make it
     * blink. It does nothing while timeCurrentView is null.
     */
    @Override
    public void run() {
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
