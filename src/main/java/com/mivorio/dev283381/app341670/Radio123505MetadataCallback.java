/*
 * Turns stream statistics into the activity's track-info fields and opens dialog 2, after removing
 * dialog 3 and clearing the pending task. Without metadata, only the item's title is used and the
 * Shoutcast text stays empty. Otherwise the song title is appended to the title and the Shoutcast
 * text lists status and listener figures.
 */
package com.mivorio.dev283381.app341670;

final class Radio123505MetadataCallback implements StreamStatsListener {
  private final Radio123505 radio;
  private final AudioItem item;

  Radio123505MetadataCallback(Radio123505 r, AudioItem item) { radio = r; this.item = item; }

  @Override
  public final void onMetadataReceived(MetadataInfo info) {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    // Both null and the shared empty instance, compared by identity, count as no metadata.
    if (info == null || info == MetadataInfo.empty()) {
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
    } else {
        String newline = System.getProperty("line.separator");
        // An empty song title keeps the plain item title. Otherwise the song goes two line
        // separators below it, e.g. "Radio X" and "Tune" give "Radio X", a blank line, then
        // "Tune".
        if (info.getSongTitle().length() > 0) {
            radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
        } else {
            radio.trackInfoTitle = item.getTitle();
        }
        // Any nonzero status reads as online; zero reads as offline.
        String status = info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
        radio.trackInfoShoutcast = new StringBuilder().append(status).append(newline).
            append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(newline).
            append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline).
            append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline).
            append(radio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
    }
    radio.trackInfoArtist = ""; radio.trackInfoAlbum = ""; radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.showingTrackInfo = true;
    radio.resetTrackInfoScroll();
    radio.showDialog(2);
  }
}
