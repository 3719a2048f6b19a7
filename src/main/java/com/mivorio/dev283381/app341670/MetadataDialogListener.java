/*
 * Takes stream statistics for one item, removes dialog 3 and drops the radio's track info task. It
 * builds the title and the Shoutcast text from the metadata, blanks artist, album and year, and
 * then resets the scroll and opens dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class MetadataDialogListener implements StreamStatsListener
{
   MetadataDialogListener(final Radio123482 aRadio, final AudioItem aItem)
   {
      radio = aRadio;
      item = aItem;
   }

   @Override
   public final void onMetadataReceived(final MetadataInfo aResult)
   {
      radio.removeDialog(3);

      radio.clearTrackInfoTask();

      // The result is compared by reference with the shared empty instance. A null or empty result
      // yields just the item title, the description and blank Shoutcast text.
      if ((aResult != null) &&
          (aResult != MetadataInfo.empty()))
      {
         // The platform line separator joins every line of the title and the statistics text.
         String aSysNewLine = System.getProperty("line.separator");

         // Display Title + extra info (if present)
         if (aResult.getSongTitle().length() > 0)
         {
            radio.trackInfoTitle = item.getTitle() + aSysNewLine + aSysNewLine +
                                              aResult.getSongTitle();
         }
         else
         {
            radio.trackInfoTitle = item.getTitle();
         }

         // Any nonzero status counts as online.
         String aStatus = (aResult.getStatus() != 0) ?
                          radio.getString(R.string.metadata_status_online) :
                          radio.getString(R.string.metadata_status_offline);

         // Five lines built from formatted string resources: status, current and unique listeners,
         // peak, max and bitrate.
         radio.trackInfoShoutcast =
               aStatus + aSysNewLine +
               radio.getString(R.string.metadata_current_listeners,
                               aResult.getCurrentListeners(),
                               aResult.getUniqueListeners()) + aSysNewLine +
               radio.getString(R.string.metadata_peak_listeners,
                               aResult.getPeakListeners()) + aSysNewLine +
               radio.getString(R.string.metadata_max_listeners,
                               aResult.getMaxListeners()) + aSysNewLine +
               radio.getString(R.string.metadata_bitrate,
                               aResult.getBitrate());
      }
      else
      {
         radio.trackInfoTitle = item.getTitle();
         radio.trackInfoShoutcast = "";
      }

      // Metadata has no artist, album or year, so they are blanked to keep values from an earlier
      // lookup from showing.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoDescription = item.getDescription();


      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();

      radio.showDialog(2);
   }

   final Radio123482 radio;
   final AudioItem item;
}
