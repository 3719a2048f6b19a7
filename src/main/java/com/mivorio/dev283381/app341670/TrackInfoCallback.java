/*
 * Shows looked-up track info for one item. It closes loading dialog 3 and clears the pending task.
 * Title and description come from the item, and artist, album and year come from the result. The
 * stream statistics are blanked, the scroll is reset and dialog 2 opens.
 */
package com.mivorio.dev283381.app341670;

final class TrackInfoCallback implements TrackInfoListener {
    final Radio123478 radio;
    final AudioItem item;

    TrackInfoCallback(Radio123478 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so only title and description appear.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
