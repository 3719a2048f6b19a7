/*
 * Takes a lookup result for one AudioItem and shows it in Radio123481's info dialog, closing
 * dialog 3 and dropping the pending task first. The item supplies title and description; the
 * result, if any, supplies artist, album and year.
 */
package com.mivorio.dev283381.app341670;

final class Radio123481TrackInfoCallback implements
        TrackInfoListener {
    final Radio123481 radio;
    final AudioItem item;

    Radio123481TrackInfoCallback(Radio123481 r, AudioItem i) {
        this.radio = r;
        this.item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Removes dialog 3 first, then fills the fields and opens dialog 2 with them.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog. Artist, album and year are set to empty instead of
        // keeping values from an earlier lookup.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Stream text is cleared on every result; the lookup never fills it.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Set true here and cleared by the Radio123481 track info click and cancel listeners.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
