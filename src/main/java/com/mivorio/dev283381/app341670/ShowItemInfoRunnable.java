package com.mivorio.dev283381.app341670;

/**
 * Opens the track info dialog with only the item's title and description. No metadata is looked up.
 */
final class ShowItemInfoRunnable implements Runnable {
    final Radio123485 radio;
    final AudioItem item;

    ShowItemInfoRunnable(Radio123485 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Close the loading dialog before showing the track info dialog
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        // Every other field is blanked, so nothing from an earlier item remains.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
