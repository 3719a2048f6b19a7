package com.mivorio.dev283381.app341670;

/**
 * Shows track info with only the title and description. Every other field is blanked so nothing from an
 * earlier item lingers.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Radio123478 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(Radio123478 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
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
