/*
 * Takes the result of a track info lookup for the item captured at construction. It closes dialog
 * 3 and the pending task, copies the result into the activity's fields, and opens dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class Radio123493TrackInfoCallback implements TrackInfoListener {
    final Radio123493 radio;
    final AudioItem audioItem;

    Radio123493TrackInfoCallback(Radio123493 activity, AudioItem currentItem) {
        this.radio = activity;
        this.audioItem = currentItem;
    }

    /**
     * Fills the track info fields from the lookup result and shows dialog 2. A null result leaves
     * artist, album and year as empty strings, so the dialog never reads null.
     */
    @Override // com.mivorio.dev283381.app341670.TrackInfoListener
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Stream status is always cleared on this path, so text from an earlier stream lookup
        // never shows.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        // The dismiss and cancel listeners clear this flag again.
        this.radio.showingTrackInfo = true;
        // The scroll is reset after the fields are filled and before the dialog is shown.
        this.radio.resetTrackInfoScroll();
        this.radio.showDialog(2);
    }
}
