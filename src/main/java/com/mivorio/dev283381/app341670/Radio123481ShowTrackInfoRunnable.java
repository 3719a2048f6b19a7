/*
 * Opens Radio123481's info dialog for one item without a lookup, after closing dialog 3 and
 * clearing the pending task.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the track info dialog with only the item's title and description. Artist, album, year and
 * stream text are blanked so nothing stale remains.
 */
final class Radio123481ShowTrackInfoRunnable implements Runnable {
    final Radio123481 radio;
    /**
     * Item whose title and description fill the dialog.
     */
    final AudioItem item;

    Radio123481ShowTrackInfoRunnable(Radio123481 r, AudioItem i) {
        this.radio = r;
        this.item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The flag stays true until the track info click or cancel listener clears it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
