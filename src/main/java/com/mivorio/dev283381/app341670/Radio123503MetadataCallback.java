package com.mivorio.dev283381.app341670;

/**
 * Fills the track-info fields from stream metadata and then shows the track-info dialog.
 */
final class Radio123503MetadataCallback
   implements StreamStatsListener
{

   final Radio123503 radio;
   final AudioItem item;

   Radio123503MetadataCallback(Radio123503 radio, AudioItem item)
   {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadataReceived(MetadataInfo metadata)
   {
      // Dialog 3 is removed and the loading state cleared first, whether or not metadata arrived.
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      // The empty check compares by reference, so only the very instance returned by empty()
      // counts as empty.
      if (metadata == null || metadata == MetadataInfo.empty())
      {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      } else
      {
         String newLine = System.getProperty("line.separator");
         // With a song title, the title becomes the item title, a blank line, then the song title. For
         // example, with "\n" it is "Title\n\nName".
         if (metadata.getSongTitle().length() > 0)
            radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newLine).append(newLine).append(metadata.getSongTitle()).toString();
         else
            radio.trackInfoTitle = item.getTitle();
         // A status of 0 reads as offline and any other value as online. Every line but the final
         // bitrate line ends with the platform line separator.
         StringBuilder statusText = (new StringBuilder()).append(metadata.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(newLine);
         statusText.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newLine);
         statusText.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine);
         statusText.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine);
         radio.trackInfoShoutcast = statusText.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
      }
      // Metadata carries no artist, album or year, so these are always blanked.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();
      radio.showDialog(2);
   }
}
