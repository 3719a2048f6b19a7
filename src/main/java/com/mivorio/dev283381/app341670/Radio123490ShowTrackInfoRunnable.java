/*
 * Runnable that opens Radio123490's track info dialog for one item without a lookup, writing the
 * item's title and description into the activity's trackInfo fields.
 */
package com.mivorio.dev283381.app341670;

final class Radio123490ShowTrackInfoRunnable implements Runnable {

    final Radio123490 radio;
    final AudioItem item;

    Radio123490ShowTrackInfoRunnable(Radio123490 parent, AudioItem _item) {
        radio = parent;
        item = _item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Every other field is reset to
     * empty, so earlier values never show.
     */
    @Override
    public void run() {
        // Dialog 3 is removed and the track info task cleared first, so dialog 3 is not left
        // beside dialog 2.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // showingTrackInfo is already true when showDialog(2) is called.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
