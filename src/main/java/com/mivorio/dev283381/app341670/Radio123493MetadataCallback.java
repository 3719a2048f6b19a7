/*
 * Callback for stream metadata. When station info arrives, it dismisses progress dialog 3, builds
 * the title and statistics text into radio's track info fields, and opens dialog 2 with
 * showingTrackInfo set. The dialog teardown runs before the fields are filled, and the dialog
 * opens only after all of them are written.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills Radio123493's track-info fields from a live stream's metadata, then removes dialog 3
 * before showing dialog 2.
 */
final class Radio123493MetadataCallback implements StreamStatsListener {
    final Radio123493 radio;
    final AudioItem item;

    Radio123493MetadataCallback(Radio123493 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(MetadataInfo info) {
        // Dialog 3 is removed before any field is written, so it closes even when the metadata is
        // empty.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // The shared empty instance is compared by reference and handled like null.
        if (info != null && info != MetadataInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // Example: title "Station" and song "Song" give "Station", a blank line, then "Song".
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online.
            String status = radio.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // Five lines in order: status, current and unique listeners, peak, maximum and
            // bitrate, each built from a format resource.
            radio.trackInfoShoutcast = status + newline
                    + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            // Null or empty metadata gives the plain station title and no statistics.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always empty on this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The description comes from the item, not from the metadata.
        radio.trackInfoDescription = item.getDescription();
        // Set before showDialog; the track info closer clears it again when the dialog is
        // dismissed or cancelled.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
