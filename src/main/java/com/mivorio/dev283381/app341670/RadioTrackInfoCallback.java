/*
 * Fills the radio screen's track fields from a track-info result, after closing dialog 3 and
 * clearing the pending task, then opens dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class RadioTrackInfoCallback implements TrackInfoListener {
    final Radio123498 radio;

    final AudioItem item;

    RadioTrackInfoCallback(Radio123498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackTitle = item.getTitle();

        // A null result blanks artist, album and year, so the dialog shows only the item's title
        // and description.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }

        // The stream text is always cleared, since this path has no stream data.
        radio.trackShoutcast = "";

        radio.trackDescription = item.getDescription();

        radio.showingTrackInfo = true;

        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
