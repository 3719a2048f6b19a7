/*
 * Runnable that scrolls a ScrollView back to the Radio123485 activity's trackInfoScrollY offset,
 * which is read when run executes rather than when the runnable is constructed.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123485ScrollToRunnable implements Runnable {
    final Radio123485 radio;
    final ScrollView view;

    Radio123485ScrollToRunnable(Radio123485 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset. The horizontal offset always goes to 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
