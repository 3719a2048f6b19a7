/*
 * Shows dialog 2 with only the item's title and description, after closing dialog 3, dropping the
 * lookup task and resetting the scroll offset. The other text fields are set to empty strings, so
 * nothing from an earlier lookup remains.
 */
package com.mivorio.dev283381.app341670;

final class Radio123495ShowTrackInfoRunnable
    implements Runnable {
    Radio123495ShowTrackInfoRunnable(Radio123495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();

        radio.trackTitleText = item.getTitle();
        radio.trackArtistText = "";
        radio.trackAlbumText = "";
        radio.trackYearText = "";
        radio.trackShoutcastText = "";
        radio.trackDescriptionText = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio123495 radio;
    final AudioItem item;
}
