/*
 * Runnable that opens Radio123489's track info dialog for one item without a lookup, writing the
 * activity's trackInfo fields before calling showDialog(2).
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the track info dialog of Radio123489 with only the item's title and description.
 */
@SuppressWarnings("synthetic-access")
final class Radio123489ShowTrackInfoRunnable implements Runnable {
    final Radio123489 radio;
    final AudioItem item;

    Radio123489ShowTrackInfoRunnable(final Radio123489 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. The other fields are cleared so
     * values from an earlier item never appear.
     */
    @Override
    public void run() {
        // Dialog 3 is removed and the track info task cleared before any field changes, so dialog
        // 3 is not left open beside dialog 2.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // showingTrackInfo is already true by the time showDialog(2) is called.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
