/*
 * Makes the same field writes as Radio123512TrackInfoCallback with a null result, except that the
 * scroll is reset before the fields are written rather than just before showDialog(2).
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and stream fields
 * stay empty.
 */
final class Radio123512ShowTrackInfoRunnable
  implements Runnable
{
  Radio123512ShowTrackInfoRunnable(final Radio123512 radio, final AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // As in the lookup callback, dialog 3 is removed and the task is cleared before any field is
    // written.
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

  private final Radio123512 radio;
  private final AudioItem item;
}
