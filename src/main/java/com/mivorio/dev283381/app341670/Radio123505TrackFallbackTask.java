package com.mivorio.dev283381.app341670;

/**
 * Shows dialog 2 with only the item's title and description set; artist, album, year and the
 * Shoutcast text stay empty.
 */
final class Radio123505TrackFallbackTask implements Runnable {
  private final Radio123505 radio;
  private final AudioItem item;

  Radio123505TrackFallbackTask(Radio123505 r, AudioItem item) { radio = r; this.item = item; }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    radio.resetTrackInfoScroll();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = ""; radio.trackInfoAlbum = ""; radio.trackInfoYear = "";
    radio.trackInfoShoutcast = ""; radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
