/*
 * Receives looked-up tag info for one item and opens dialog 2 with it, after removing dialog 3 and
 * forgetting the pending task. The title and description always come from the item. Artist, album
 * and year come from the lookup, or are blank when it returned null, and the status text is always
 * blank.
 */
package com.mivorio.dev283381.app341670;

final class Radio123496TrackInfoCallback
    implements TrackInfoListener {
    Radio123496TrackInfoCallback(Radio123496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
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

    final Radio123496 radio;
    final AudioItem item;
}
