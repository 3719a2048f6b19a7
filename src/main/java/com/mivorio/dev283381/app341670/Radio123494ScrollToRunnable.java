/*
 * Scrolls the track info ScrollView back to the vertical offset kept on the activity, always with
 * a horizontal offset of 0.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123494ScrollToRunnable implements Runnable {
    final Radio123494 radio;
    final ScrollView trackInfoView;

    Radio123494ScrollToRunnable(Radio123494 activity, ScrollView scrollView) {
        this.radio = activity;
        this.trackInfoView = scrollView;
    }

    /**
     * Restores the saved vertical offset, reading trackInfoScrollY when run rather than when
     * constructed.
     */
    @Override // java.lang.Runnable
    public final void run() {
        this.trackInfoView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
