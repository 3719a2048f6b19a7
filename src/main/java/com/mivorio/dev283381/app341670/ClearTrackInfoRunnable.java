/*
 * Replaces the track info shown by the radio with the item's own title and description, blanks the
 * other fields, then opens dialog 2 after closing dialog 3.
 */
package com.mivorio.dev283381.app341670;

final class ClearTrackInfoRunnable implements Runnable {
    final Radio123506 radio;
    final AudioItem item;

    ClearTrackInfoRunnable(Radio123506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // Here the scroll is reset before the fields are set.
        radio.resetTrackInfoScroll();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The flag is set before the dialog opens; DismissClickListener and DismissCancelListener
        // clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
