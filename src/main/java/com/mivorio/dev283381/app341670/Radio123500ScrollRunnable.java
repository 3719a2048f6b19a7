/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY; the horizontal
 * offset is always 0.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123500ScrollRunnable implements Runnable {
    final Radio123500 radio;
    final ScrollView view;
    
    
    Radio123500ScrollRunnable(Radio123500 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
