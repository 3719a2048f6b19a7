/*
 * Fills Radio123487's track info fields from a TrackInfo result for one item and opens dialog 2,
 * after removing dialog 3 and clearing the task reference. A null result leaves artist, album and
 * year empty. The Shoutcast text is always emptied, and title and description always come from the
 * item.
 */
package com.mivorio.dev283381.app341670;

@SuppressWarnings("synthetic-access")
final class StreamInfoUpdater implements TrackInfoListener {
    final Radio123487 radio;
    final AudioItem item;

    StreamInfoUpdater(final Radio123487 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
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
