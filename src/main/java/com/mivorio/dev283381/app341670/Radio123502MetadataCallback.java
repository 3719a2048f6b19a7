package com.mivorio.dev283381.app341670;

/**
 * Fills the track-info fields from stream metadata and then shows the track-info dialog.
 */
final class Radio123502MetadataCallback
   implements StreamStatsListener
{

   final Radio123502 radio;
   final AudioItem item;

   Radio123502MetadataCallback(
      Radio123502 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   public final void onMetadataReceived(MetadataInfo metadatainfo)
   {
      // Dialog 3 is removed and the loading state cleared first, whether or not metadata arrived.
      radio.removeDialog(3);
      Radio123502.clearTrackInfoTask(radio);
      // The empty check compares by reference, so only the very instance returned by empty()
      // counts as empty.
      if (metadatainfo == null || metadatainfo == MetadataInfo.empty())
      {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      } else
      {
         String s = System.getProperty("line.separator");
         // With a song title, the title becomes the item title, a blank line, then the song. For
         // example, with "\n" it is "Title\n\nSong".
         if (metadatainfo.getSongTitle().length() > 0)
            radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(metadatainfo.getSongTitle()).toString();
         else
            radio.trackInfoTitle = item.getTitle();
         // A status of 0 reads as offline and any other value as online. Every line but the final
         // bitrate line ends with the platform line separator.
         StringBuilder statusText = (new StringBuilder()).append(metadatainfo.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(s);
         statusText.append(radio.getString(R.string.metadata_current_listeners, metadatainfo.getCurrentListeners(), metadatainfo.getUniqueListeners())).append(s);
         statusText.append(radio.getString(R.string.metadata_peak_listeners, metadatainfo.getPeakListeners())).append(s);
         statusText.append(radio.getString(R.string.metadata_max_listeners, metadatainfo.getMaxListeners())).append(s);
         radio.trackInfoShoutcast = statusText.append(radio.getString(R.string.metadata_bitrate, metadatainfo.getBitrate())).toString();
      }
      // Metadata carries no artist, album or year, so these are always blanked.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();
      Radio123502.clearPendingTrackInfoItem(radio);
      radio.showingTrackInfo = true;
      Radio123502.resetTrackInfoScroll(radio);
      radio.showDialog(2);
   }
}
