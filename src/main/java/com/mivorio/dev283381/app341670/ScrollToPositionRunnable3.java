package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio123493 radio;
    final ScrollView trackInfoView;

    ScrollToPositionRunnable3(Radio123493 activity, ScrollView scrollView) {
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
