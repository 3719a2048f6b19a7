package com.mivorio.dev283381.app341670;

final class AltTrackDetailsListener
    implements TrackInfoListener {
    AltTrackDetailsListener(Radio123496 arg1, AudioItem arg2) {
        radio = arg1;
        item = arg2;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.dismissAllQueueMenus();

        radio.trackTitleText = item.getTitle();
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
        radio.trackSubtitleText = item.getSubtitle();
        
        radio.showTrackInfoPanel();
        radio.showingTrackInfo = true;
        radio.scheduleBlink();
        radio.showDialog(2);
    }

    final Radio123496 radio;
    final AudioItem item;
}
