package com.mivorio.dev283381.app341670;

/**
 * Shows the info dialog with only the item's title and URL, without any lookup.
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

      Radio123482.clearTrackInfo(radio);
      // Unlike the listeners, this resets the state before filling the fields and before setting
      // showingTrackInfo.
      Radio123482.resetTrackInfoState(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();

      Radio123482.updateTrackInfoFields(radio);

      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }

   final Radio123482 radio;
   final AudioItem item;
}
