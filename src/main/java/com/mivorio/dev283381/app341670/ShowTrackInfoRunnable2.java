package com.mivorio.dev283381.app341670;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Radio123493 radio;
    final AudioItem audioItem;

    ShowTrackInfoRunnable2(Radio123493 activity, AudioItem currentItem) {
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
        Radio123493.access$4200(this.radio);
        Radio123493.access$5000(this.radio);
        this.radio.trackInfoTitle = this.audioItem.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        Radio123493.access$4600(this.radio);
        this.radio.trackInfoShowing = true;
        this.radio.showDialog(2);
    }
}
