/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY at x 0, which restores that
 * position once the runnable is posted.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Radio123478 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Radio123478 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
