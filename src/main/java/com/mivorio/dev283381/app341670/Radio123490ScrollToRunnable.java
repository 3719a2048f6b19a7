/*
 * Runnable that scrolls one ScrollView to the offset stored in Radio123490.trackInfoScrollY.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123490ScrollToRunnable implements Runnable {
    final Radio123490 radio;
    /**
     * trackInfoScrollY is read at run time, not at construction.
     */
    final ScrollView view;

    Radio123490ScrollToRunnable(Radio123490 parent, ScrollView _view) {
        radio = parent;
        view = _view;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

}
