/*
 * Scrolls one ScrollView of Radio123481 to the saved vertical offset, reading trackInfoScrollY
 * when it runs rather than when it was built.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123481ScrollToRunnable implements Runnable {
    final Radio123481 radio;
    final ScrollView view;

    Radio123481ScrollToRunnable(Radio123481 r, ScrollView v) {
        this.radio = r;
        this.view = v;
    }

    /**
     * Restores the vertical offset saved in trackInfoScrollY; the horizontal offset is always 0.
     */
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
