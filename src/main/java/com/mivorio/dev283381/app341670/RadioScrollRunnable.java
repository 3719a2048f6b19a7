/*
 * Scrolls the track-info view back to the saved vertical offset in radio.trackInfoScrollY; the
 * horizontal offset is always 0.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    final Radio123496 radio;

    final ScrollView scrollView;

    RadioScrollRunnable(Radio123496 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
