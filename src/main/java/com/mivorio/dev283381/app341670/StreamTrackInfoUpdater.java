/*
 * Opens dialog 2 with only the item's title and description, after removing dialog 3, clearing the
 * task and resetting the scroll. Artist, album, year and Shoutcast text are emptied, and
 * showingTrackInfo is set before the dialog opens.
 */
package com.mivorio.dev283381.app341670;

@SuppressWarnings("synthetic-access")
final class StreamTrackInfoUpdater implements Runnable {
    final Radio123487 radio;
    final AudioItem item;

    StreamTrackInfoUpdater(final Radio123487 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
