package com.mivorio.dev283381.app341670;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {
    final Radio123485 radio;

    VisibilityBlinkRunnable(Radio123485 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Each run flips blinkVisible, so successive runs alternate between visible and invisible.
        // With no view, nothing changes.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
