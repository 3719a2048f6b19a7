/*
 * Each run scrolls the view to x 0 and whatever value the screen's trackInfoScrollY holds at that
 * moment.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Restores Radio123492's saved track info scroll offset, read when run rather than when
 * constructed.
 */
final class TrackInfoScrollRestorer implements Runnable {
    final Radio123492 radio;
    final ScrollView scrollView;

    TrackInfoScrollRestorer(Radio123492 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // ScrollView clamps a target past the content's end.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
