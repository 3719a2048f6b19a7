/*
 * Toggles the time view between visible and invisible on each run, using blinkVisible as the
 * phase. It does not repost itself, so whoever drives the blink must schedule every toggle.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123495BlinkRunnable
    implements Runnable {
    Radio123495BlinkRunnable(Radio123495 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
    
    final Radio123495 radio;
}
