/*
 * StreamStatsListener that turns a MetadataInfo into Radio123490's track-info texts and then shows
 * dialog 2. Dialog 3 is removed and the task is cleared first. Usable statistics give the title
 * with the song and a five-line status block; null or empty statistics give the plain title and an
 * empty block.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the track-info fields of Radio123490 from stream metadata, then removes dialog 3 before
 * showing dialog 2.
 */
final class AsyncTrackInfoCallback implements StreamStatsListener {

    final Radio123490 radio;
    final AudioItem item;

    AsyncTrackInfoCallback(Radio123490 parent, AudioItem itm) {
        radio = parent;
        item = itm;
    }

    @Override
    public void onMetadataReceived(MetadataInfo info) {
        // Dialog 3 and the task reference are cleared first, whatever the result.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // The shared empty instance is compared by reference and handled like null.
        if (info != null && info != MetadataInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // An empty song title leaves just the item's title.
            if (info.getSongTitle().length() > 0) {
                // Example: title "Station" and song "Song" give "Station", a blank line, then
                // "Song".
                radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            String baseStatus;
            // Any non-zero status reads as online.
            if (info.getStatus() != 0) {
                baseStatus = radio.getString(R.string.metadata_status_online);
            } else {
                baseStatus = radio.getString(R.string.metadata_status_offline);
            }
            // Current and unique listeners share one line; peak, max and bitrate get one line
            // each.
            String current = radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
            String peak = radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
            String max = radio.getString(R.string.metadata_max_listeners, info.getMaxListeners());
            String bitrate = radio.getString(R.string.metadata_bitrate, info.getBitrate());
            // The five parts are joined by the platform's line separator.
            radio.trackInfoShoutcast = baseStatus + newline + current + newline + peak + newline + max + newline + bitrate;
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always empty on this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The description always comes from the item, not from the stream.
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        // Shown last, so the dialog is built from the fields set above.
        radio.showDialog(2);
    }
}
