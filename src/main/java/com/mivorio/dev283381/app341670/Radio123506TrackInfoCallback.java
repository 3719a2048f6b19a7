/*
 * Called with tag data for one AudioItem. It clears the pending task and dialog 3 first, then
 * writes the title, tags, description and an empty station block into the activity's fields. It
 * then marks track info as showing, resets the scroll and shows dialog 2, which reads those
 * fields.
 */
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
        // Removing dialog 3 first means it is gone before dialog 2 appears.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();

        // Null metadata leaves artist, album and year blank; the title and description always come
        // from the item.
        if (metadata != null) {
            // Tag values are copied as returned, so a null artist, album or year stays null.
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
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
