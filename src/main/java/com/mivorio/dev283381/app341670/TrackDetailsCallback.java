package com.mivorio.dev283381.app341670;

/**
 * Shows the track info dialog with artist, album and year taken from trackInfo.
 */
final class TrackDetailsCallback implements TrackInfoListener {
    final Radio123485 radio;
    final AudioItem item;

    TrackDetailsCallback(Radio123485 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Close the loading dialog before showing the track info dialog
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null trackInfo leaves artist, album and year blank. Title and description always come
        // from the item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // This path never has a stream block.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
