/*
 * Receives the result of a tag lookup for one AudioItem and turns it into the track info dialog,
 * dropping the loading dialog 3 and the task first.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the track-info fields of Radio123513 from a TrackInfo lookup for one item, then shows
 * dialog 2.
 */
final class Radio123513TrackInfoCallback
  implements TrackInfoListener
{
  Radio123513TrackInfoCallback(final Radio123513 radio, final AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    // Title and description always come from the item, never from the tags, so they are set
    // whatever the lookup returned.
    radio.trackInfoTitle = item.getTitle();
    // A null result still shows the dialog, with blank artist, album and year.
    if (trackInfo != null) {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // A tag lookup has no stream statistics, so the shoutcast field is always blanked here.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.resetTrackInfoScroll();
    radio.showDialog(2);
  }

  private final Radio123513 radio;
  private final AudioItem item;
}
