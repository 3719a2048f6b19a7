/*
 * Receives looked-up track info for one item and shows it in dialog 2, after closing dialog 3 and
 * dropping the finished task.
 */
package com.mivorio.dev283381.app341670;

final class Radio123500TrackInfoCallback implements TrackInfoListener {
    final Radio123500 radio;
    final AudioItem item;
    
    
    Radio123500TrackInfoCallback(Radio123500 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked, leaving only
        // the item's own title and description.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
