/*
 * Fills the activity's track-info fields from a fetched TrackInfo and opens dialog 2, after
 * removing dialog 3 and clearing the pending task. A null result still opens the dialog, with
 * artist, album and year left blank.
 */
package com.mivorio.dev283381.app341670;

final class Radio123503TrackInfoCallback implements TrackInfoListener {
  private final Radio123503 radio;
  private final AudioItem item;

  Radio123503TrackInfoCallback(Radio123503 r, AudioItem item) { radio = r; this.item = item; }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    radio.trackInfoTitle = item.getTitle();
    if (info != null) {
        radio.trackInfoArtist = info.getArtist();
        radio.trackInfoAlbum = info.getAlbum();
        radio.trackInfoYear = info.getYear();
    } else {
        radio.trackInfoArtist = ""; radio.trackInfoAlbum = ""; radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.resetTrackInfoScroll();
    radio.showDialog(2);
  }
}
