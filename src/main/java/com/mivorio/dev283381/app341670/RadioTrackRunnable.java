/*
 * Opens dialog 2 with only the item's title and description, after closing dialog 3, clearing the
 * pending task and resetting the scroll.
 */
package com.mivorio.dev283381.app341670;

final class RadioTrackRunnable implements Runnable {
    final Radio123498 radio;

    final AudioItem item;

    RadioTrackRunnable(Radio123498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();

        radio.trackTitle = item.getTitle();
        // Artist, album, year and stream text are blanked so nothing from a previous track
        // remains.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        radio.showingTrackInfo = true;

        radio.showDialog(2);
    }
}
