/*
 * Turns stream statistics fetched for one item into the radio's track-info dialog. It closes
 * loading dialog 3, clears the pending task, fills the track-info fields and opens dialog 2. Null
 * metadata, or the shared empty metadata, gives only the item title with no statistics.
 */
package com.mivorio.dev283381.app341670;

final class ExtendedMetadataCallback implements StreamStatsListener {
    final Radio123480 radio;
    final AudioItem item;

    ExtendedMetadataCallback(Radio123480 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(MetadataInfo metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // The empty check compares by reference with the instance that MetadataInfo.empty()
        // returns.
        if (metadata == null || metadata == MetadataInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // The song playing follows the title after a blank line.
            String lineSep = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // This builds five lines: online when the status is nonzero and offline otherwise,
            // then current and unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSep + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // This callback never fills artist, album or year, so they are always blank.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
