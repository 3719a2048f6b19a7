/*
 * Shows dialog 2 for an item using only its title and description, after removing dialog 3,
 * dropping any pending info task and resetting the scroll.
 */
package com.mivorio.dev283381.app341670;

final class Radio123500ShowTrackInfoRunnable implements Runnable {
    final Radio123500 radio;
    final AudioItem item;


    Radio123500ShowTrackInfoRunnable(Radio123500 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }


    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackTitle = item.getTitle();
        // The other shared fields are blanked so values from an earlier item do not carry over.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
