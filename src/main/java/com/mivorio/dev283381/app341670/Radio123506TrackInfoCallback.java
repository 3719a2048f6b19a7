package com.mivorio.dev283381.app341670;

/**
 * Fills the track info fields from tag data and shows dialog 2 in place of dialog 3.
 */
final class Radio123506TrackInfoCallback implements TrackInfoListener {
    final Radio123506 radio;
    final AudioItem item;

    Radio123506TrackInfoCallback(Radio123506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        String title = item.getTitle();
        radio.trackInfoTitle = title;

        // Null metadata leaves artist, album and year blank; the title and description always come
        // from the item.
        if (metadata != null) {
            String artist = metadata.getArtist();
            radio.trackInfoArtist = artist;
            String album = metadata.getAlbum();
            radio.trackInfoAlbum = album;
            String year = metadata.getYear();
            radio.trackInfoYear = year;
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The station block is always cleared for tag data.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
