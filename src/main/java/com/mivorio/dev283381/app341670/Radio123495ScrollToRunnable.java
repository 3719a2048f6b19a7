/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when run
 * rather than when constructed.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123495ScrollToRunnable
    implements Runnable {
    Radio123495ScrollToRunnable(Radio123495 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
    
    final Radio123495 radio;
    final ScrollView scrollView;
}
