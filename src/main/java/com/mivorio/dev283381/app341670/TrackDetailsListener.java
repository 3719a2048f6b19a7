/*
 * Fills the Radio123495 track-info fields from looked-up track details for one item and then shows
 * dialog 2, in the same order as the metadata listener: remove dialog 3, clear the task, set every
 * field, reset the scroll, show.
 */
package com.mivorio.dev283381.app341670;

final class TrackDetailsListener
    implements TrackInfoListener {
    TrackDetailsListener(Radio123495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        radio.trackTitleText = item.getTitle();
        // A null result blanks artist, album and year instead of keeping the previous item's
        // values.
        if (info != null) {
            radio.trackArtistText = info.getArtist();
            radio.trackAlbumText = info.getAlbum();
            radio.trackYearText = info.getYear();
        } else {
            radio.trackArtistText = "";
            radio.trackAlbumText = "";
            radio.trackYearText = "";            
        }
        radio.trackShoutcastText = "";
        radio.trackDescriptionText = item.getDescription();
        
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }

    final Radio123495 radio;
    final AudioItem item;
}
