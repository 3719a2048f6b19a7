/*
 * Takes the result of a track info lookup for one item, removes dialog 3, drops the radio's task
 * and fills the radio's track info fields from the result and the item. It then resets the scroll
 * and opens dialog 2, so the dialog reads the new values.
 */
package com.mivorio.dev283381.app341670;

final class InfoDialogListener implements TrackInfoListener
{
   InfoDialogListener(final Radio123482 aRadio, final AudioItem aItem)
   {
      radio = aRadio;
      item = aItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo aInfo)
   {
      radio.removeDialog(3);

      radio.clearTrackInfoTask();

      radio.trackInfoTitle = item.getTitle();

      // A null result leaves artist, album and year empty, while the title and description still come from
      // the item.
      if (aInfo != null)
      {
         radio.trackInfoArtist = aInfo.getArtist();
         radio.trackInfoAlbum = aInfo.getAlbum();
         radio.trackInfoYear = aInfo.getYear();
      }
      else
      {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }

      // Shoutcast text is always blank on this path, since it carries no stream statistics.
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();


      radio.showingTrackInfo = true;
      radio.resetTrackInfoScroll();

      radio.showDialog(2);
   }

   final Radio123482 radio;
   final AudioItem item;
}
