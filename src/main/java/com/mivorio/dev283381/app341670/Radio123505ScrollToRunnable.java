/*
 * Scrolls the given ScrollView back to the vertical offset the activity keeps in trackInfoScrollY.
 * Holding both references lets the runnable be posted and run later.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Runnable that pins scroll position back to saved Y.
 */
final class Radio123505ScrollToRunnable implements Runnable {
    final Radio123505 radio;
    final ScrollView scrollView;

    Radio123505ScrollToRunnable(Radio123505 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Reads radio.trackInfoScrollY when run, not when built, and always resets the horizontal scroll to
        // 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
