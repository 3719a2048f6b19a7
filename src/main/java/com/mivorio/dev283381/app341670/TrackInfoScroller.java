/*
 * Works like TrackInfoScrollRestorer, but for Radio123489: the offset is read when run, so a value
 * stored after posting still applies.
 */
package com.mivorio.dev283381.app341670;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog of Radio123489 back to its saved offset.
 */
@SuppressWarnings("synthetic-access")
final class TrackInfoScroller implements Runnable {
    /**
     * The screen is kept rather than its offset, which is read fresh on each run.
     */
    final Radio123489 radio;
    final ScrollView scrollView;

    TrackInfoScroller(final Radio123489 radio, final ScrollView scrollView) {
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
