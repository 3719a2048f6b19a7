package com.mivorio.dev283381.app341670;

/**
 * Shows dialog 2 with only the item's title and description, with every metadata field blank.
 */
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
        Radio123506.resetTrackInfoState(radio);
        // Here the dialog is prepared before the fields are set and applied.
        Radio123506.prepareTrackInfoDialog(radio);

        String title = item.getTitle();
        radio.trackInfoTitle = title;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        String description = item.getDescription();
        radio.trackInfoDescription = description;
        Radio123506.applyTrackInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
