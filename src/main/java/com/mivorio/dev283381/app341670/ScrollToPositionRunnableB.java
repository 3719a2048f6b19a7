package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Radio123491 radio;
    final ScrollView view;

    ScrollToPositionRunnableB(Radio123491 parent, ScrollView _view) {
        radio = parent;
        view = _view;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
