/*
 * Fills radio's track-info fields from a TrackInfo result and the item, then shows dialog 2 after
 * removing dialog 3 and clearing the track-info task. A null result leaves artist, album and year
 * empty. Title and description always come from the item, and showingTrackInfo is set before
 * showDialog.
 */
package com.mivorio.dev283381.app341670;

final class Radio123502InfoCallback
   implements TrackInfoListener
{

   final Radio123502 radio;
   final AudioItem item;

   Radio123502InfoCallback(
      Radio123502 radio, AudioItem audioitem)
   {
      this.radio = radio;
      item = audioitem;
   }

   public final void onTrackInfo(TrackInfo trackinfo)
   {
      radio.removeDialog(3);
      Radio123502.clearTrackInfoTask(radio);
      radio.trackInfoTitle = item.getTitle();
      if (trackinfo != null)
      {
         radio.trackInfoArtist = trackinfo.getArtist();
         radio.trackInfoAlbum = trackinfo.getAlbum();
         radio.trackInfoYear = trackinfo.getYear();
      } else
      {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      Radio123502.clearPendingTrackInfoItem(radio);
      radio.showingTrackInfo = true;
      Radio123502.resetTrackInfoScroll(radio);
      radio.showDialog(2);
   }
}
