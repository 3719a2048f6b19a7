/*
 * When stream statistics arrive, this removes dialog 3, fills the radio's track-info fields from
 * the item and the metadata, resets the track-info scroll, and then shows dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class MetadataInfoCallback
  implements StreamStatsListener
{
  MetadataInfoCallback(final Radio123513 radio, final AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(final MetadataInfo metaData)
  {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    // Metadata that is null or is the very instance returned by empty() (compared by identity)
    // falls back to the item title and blank statistics text.
    if ((metaData == null) || (metaData == MetadataInfo.empty()))
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    else
    {
      final String nl = System.getProperty("line.separator");
      final StringBuilder sb = new StringBuilder();
      if (metaData.getSongTitle().length() > 0) {
        // A song title goes below the item title after two line separators, for example "Station",
        // a blank line, then "Song".
        radio.trackInfoTitle = (item.getTitle() + nl + nl + metaData.getSongTitle());
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // A status of 0 reads as offline; any other value reads as online.
      if (metaData.getStatus() == 0) {
        sb.append(radio.getString(R.string.metadata_status_offline));
      } else {
        sb.append(radio.getString(R.string.metadata_status_online));
      }
      sb.append(nl);
      sb.append(radio.getString(R.string.metadata_current_listeners, metaData.getCurrentListeners(), metaData.getUniqueListeners()));
      sb.append(nl);
      sb.append(radio.getString(R.string.metadata_peak_listeners, metaData.getPeakListeners()));
      sb.append(nl);
      sb.append(radio.getString(R.string.metadata_max_listeners, metaData.getMaxListeners()));
      sb.append(nl);
      sb.append(radio.getString(R.string.metadata_bitrate, metaData.getBitrate()));
      radio.trackInfoShoutcast = sb.toString();
    }
    // Artist, album and year are cleared on every call, so values from an earlier dialog never
    // carry over.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.resetTrackInfoScroll();
    radio.showDialog(2);
  }

  private final Radio123513 radio;
  private final AudioItem item;
}
