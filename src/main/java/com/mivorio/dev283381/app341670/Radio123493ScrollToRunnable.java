/*
 * Scrolls the track info ScrollView back to the activity's saved vertical position when run.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123493ScrollToRunnable implements Runnable {
    final Radio123493 radio;
    final ScrollView trackInfoView;

    Radio123493ScrollToRunnable(Radio123493 activity, ScrollView scrollView) {
        this.radio = activity;
        this.trackInfoView = scrollView;
    }

    /**
     * Restores the saved vertical offset, reading trackInfoScrollY when run rather than when
     * constructed.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // The horizontal offset is always 0. Only the vertical position is restored.
        this.trackInfoView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
