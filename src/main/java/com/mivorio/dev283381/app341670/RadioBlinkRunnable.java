package com.mivorio.dev283381.app341670;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio123498 radio;

    RadioBlinkRunnable(Radio123498 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run shows the view if blinkVisible was true, hides it otherwise, then flips the
        // flag, so repeated runs make it blink.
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
