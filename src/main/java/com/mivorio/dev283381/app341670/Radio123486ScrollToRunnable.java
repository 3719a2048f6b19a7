/*
 * Runnable holding a Radio123486 activity and a ScrollView. It reads trackInfoScrollY when run
 * executes, not when it is constructed, so changes made between posting and running are honoured.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

@SuppressWarnings("synthetic-access")
final class Radio123486ScrollToRunnable implements Runnable {
    final Radio123486 radio;
    final ScrollView scrollView;

    Radio123486ScrollToRunnable(final Radio123486 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Restores the vertical offset kept in trackInfoScrollY. The horizontal position is always
     * reset to 0.
     */
    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
