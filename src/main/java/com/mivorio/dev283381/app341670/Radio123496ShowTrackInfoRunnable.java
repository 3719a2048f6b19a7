package com.mivorio.dev283381.app341670;

final class Radio123496ShowTrackInfoRunnable
    implements Runnable {
    Radio123496ShowTrackInfoRunnable(Radio123496 arg1, AudioItem arg2) {
        radio = arg1;
        item = arg2;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.resetTrackInfoScroll();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio123496 radio;
    final AudioItem item;
}
