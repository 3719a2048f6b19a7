/*
 * One blink step for the time view: it applies blinkVisible and then flips it, so repeated runs
 * alternate shown and hidden. A null view leaves the flag unchanged.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class Radio123496BlinkRunnable
    implements Runnable {
    Radio123496BlinkRunnable(Radio123496 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrent != null) {
            if (radio.blinkVisible)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio123496 radio;
}
