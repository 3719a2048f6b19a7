/*
 * Follows the same order as a successful load: dialog 3 out, task and scroll reset, fields filled,
 * dialog 2 shown.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows Radio123492's track info dialog with only the item's own title and description, when its
 * tags could not be read. The other fields are blanked so no values from an earlier lookup remain.
 */
final class TrackInfoErrorNotifier implements Runnable {
    final Radio123492 radio;
    final AudioItem item;

    TrackInfoErrorNotifier(Radio123492 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Removing dialog 3 first closes the loading dialog before the result dialog opens.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Set before showDialog, so code that checks it while the dialog is built sees true.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
