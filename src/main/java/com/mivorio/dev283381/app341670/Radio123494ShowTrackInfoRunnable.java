/*
 * Opens the track info dialog from the item's own fields, without any lookup result. It first
 * removes dialog 3, drops the pending lookup task and resets the saved scroll offset.
 */
package com.mivorio.dev283381.app341670;

final class Radio123494ShowTrackInfoRunnable implements Runnable {
    final Radio123494 radio;
    final AudioItem audioItem;

    Radio123494ShowTrackInfoRunnable(Radio123494 activity, AudioItem currentItem) {
        this.radio = activity;
        this.audioItem = currentItem;
    }

    /**
     * Shows dialog 2 with only the item's own title and description. Artist, album, year and
     * stream fields are blanked so no values from an earlier lookup remain.
     */
    @Override // java.lang.Runnable
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.resetTrackInfoScroll();
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        this.radio.showingTrackInfo = true;
        // showDialog comes last, so every field above is already set when the dialog is created or
        // prepared.
        this.radio.showDialog(2);
    }
}
