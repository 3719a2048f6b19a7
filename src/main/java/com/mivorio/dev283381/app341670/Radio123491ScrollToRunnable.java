/*
 * A runnable that moves a given ScrollView to the vertical offset that Radio123491 stores in
 * trackInfoScrollY.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123491ScrollToRunnable implements Runnable {
    final Radio123491 radio;
    /**
     * The view to scroll. The offset is read from radio at run time, not at construction.
     */
    final ScrollView view;

    Radio123491ScrollToRunnable(Radio123491 parent, ScrollView _view) {
        radio = parent;
        view = _view;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
