/*
 * Restores the track info scroll view to the vertical offset saved in radio.trackInfoScrollY, as a
 * Runnable that can be posted and run later.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123506ScrollToRunnable implements Runnable {
    final Radio123506 radio;
    /**
     * View to scroll; it is fixed at construction.
     */
    final ScrollView scrollView;

    Radio123506ScrollToRunnable(Radio123506 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Read when run, so the latest saved value is used; the horizontal scroll always resets to
        // 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
