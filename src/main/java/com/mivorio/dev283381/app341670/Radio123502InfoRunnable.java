package com.mivorio.dev283381.app341670;

final class Radio123502InfoRunnable
   implements Runnable
{

   final Radio123502 radio;
   final AudioItem item;

   Radio123502InfoRunnable(
      Radio123502 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   /**
    * Shows the track-info dialog with only the item's title and description and every other field
    * blank. resetTrackInfoScroll runs before the fields are set here.
    */
   public final void run()
   {
      radio.removeDialog(3);
      Radio123502.clearTrackInfoTask(radio);
      Radio123502.resetTrackInfoScroll(radio);
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      Radio123502.clearPendingTrackInfoItem(radio);
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
