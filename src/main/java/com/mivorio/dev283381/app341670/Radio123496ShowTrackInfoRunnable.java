/*
 * Opens dialog 2 with track info for one item, using only the item's title and description and
 * leaving artist, album, year and status text blank. It first removes dialog 3, drops the pending
 * task and resets the scroll, and it sets showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev283381.app341670;

final class Radio123496ShowTrackInfoRunnable
    implements Runnable {
    Radio123496ShowTrackInfoRunnable(Radio123496 radio, AudioItem item) {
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
    
    final Radio123496 radio;
    final AudioItem item;
}
