package com.mivorio.dev283381.app341670;

import android.view.View;

final class ViewBlinkRunnable implements Runnable {
    final Radio123491 radio;

    ViewBlinkRunnable(Radio123491 parent) {
        radio = parent;
    }

    /**
     * Each run shows or hides timeCurrent according to blinkVisible, then flips the flag. It does
     * not repost itself, and a null timeCurrent leaves the flag unchanged.
     */
    @Override
    public void run() {
        if (radio.timeCurrent != null) {
            if (radio.blinkVisible) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
