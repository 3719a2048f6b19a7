/*
 * Opens dialog 2 for an item using only its title and description, after removing dialog 3,
 * dropping any pending info task and resetting the scroll.
 */
package com.mivorio.dev283381.app341670;

final class Radio123501ShowTrackInfoRunnable implements Runnable {
    final Radio123501 radio;
    final AudioItem item;
    
    
    Radio123501ShowTrackInfoRunnable(Radio123501 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so the shared fields hold nothing from an
        // earlier item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
