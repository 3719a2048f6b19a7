package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123495ScrollToRunnable
    implements Runnable {
    Radio123495ScrollToRunnable(Radio123495 arg1, ScrollView arg2) {
        radio = arg1;
        scrollView = arg2;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
    
    final Radio123495 radio;
    final ScrollView scrollView;
}
