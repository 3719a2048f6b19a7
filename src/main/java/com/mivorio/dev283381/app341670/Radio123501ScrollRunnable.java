/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, with the horizontal
 * offset always 0.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

final class Radio123501ScrollRunnable implements Runnable {
    final Radio123501 radio;
    final ScrollView view;
    
    
    Radio123501ScrollRunnable(Radio123501 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }
    
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
