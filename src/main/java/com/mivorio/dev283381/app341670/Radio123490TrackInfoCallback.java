/*
 * Receives a lookup result for one item and fills Radio123490's trackInfo fields. Artist, album
 * and year come from the result, title and description from the item, and the shoutcast field is
 * cleared.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the radio's track-info fields from a lookup result, then removes dialog 3 before showing
 * dialog 2.
 */
final class Radio123490TrackInfoCallback implements TrackInfoListener {

    final Radio123490 radio;
    final AudioItem item;

    Radio123490TrackInfoCallback(Radio123490 parent, AudioItem _item) {
        radio = parent;
        item = _item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 goes first and the task is cleared before any field is written, the same order
        // the runnable that shows an item without a lookup uses.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty rather than stale.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, since only artist, album and year are taken from
        // the result.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        // The scroll offset is reset after the fields are set but before showDialog(2), so the
        // dialog opens with the reset offset.
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
