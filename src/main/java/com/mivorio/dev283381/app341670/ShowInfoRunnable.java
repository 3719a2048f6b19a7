/*
 * Replaces dialog 3 with dialog 2 for one item and drops the radio's track info task. It resets
 * the scroll and blanks artist, album, year and Shoutcast text, so nothing from a previous lookup
 * shows, then sets showingTrackInfo before showDialog.
 */
package com.mivorio.dev283381.app341670;

/**
 * Shows the info dialog with only the item's title and description, without any lookup.
 */
final class ShowInfoRunnable implements Runnable
{
   ShowInfoRunnable(final Radio123482 aRadio, final AudioItem aItem)
   {
      radio = aRadio;
      item = aItem;
   }

   @Override
   public final void run()
   {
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

   final Radio123482 radio;
   final AudioItem item;
}
