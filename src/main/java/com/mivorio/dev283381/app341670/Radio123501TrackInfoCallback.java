/*
 * Receives looked-up track info for one item and shows it in dialog 2, after closing dialog 3 and
 * dropping the finished task.
 */
package com.mivorio.dev283381.app341670;

final class Radio123501TrackInfoCallback implements TrackInfoListener {
    final Radio123501 radio;
    final AudioItem item;
    
    
    Radio123501TrackInfoCallback(Radio123501 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked and only the
        // item's own title and description filled.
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
