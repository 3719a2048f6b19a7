/*
 * Receives stream metadata for an item and turns it into the radio screen's track-info text. It
 * closes dialog 3 and clears the pending task, then fills the track fields and opens dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class RadioMetadataCallback implements StreamStatsListener {
    final Radio123498 radio;

    final AudioItem item;

    RadioMetadataCallback(Radio123498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(MetadataInfo metadataInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // A null result, or the very instance returned by MetadataInfo.empty(), yields the item
        // title alone with empty stream text.
        if (metadataInfo == null
                || metadataInfo == MetadataInfo.empty()) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";

        } else {
            String nl = System.getProperty("line.separator");

            // A song title is appended below the item title after a blank line, since nl appears
            // twice.
            if (metadataInfo.getSongTitle().length() > 0) {
                radio.trackTitle = item.getTitle() + nl + nl
                        + metadataInfo.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }

            // Any nonzero status reads as online. The text then gives current and unique
            // listeners, peak, max and bitrate, one per line.
            radio.trackShoutcast = ""
                    + (metadataInfo.getStatus() != 0 ? radio
                            .getString(R.string.metadata_status_online)
                            : radio
                                    .getString(R.string.metadata_status_offline))
                    + nl
                    + radio.getString(
                            R.string.metadata_current_listeners, metadataInfo
                                    .getCurrentListeners(), metadataInfo.getUniqueListeners()) + nl
                    + radio.getString(R.string.metadata_peak_listeners,
                            metadataInfo.getPeakListeners()) + nl
                    + radio.getString(R.string.metadata_max_listeners,
                            metadataInfo.getMaxListeners()) + nl
                    + radio.getString(R.string.metadata_bitrate,
                            metadataInfo.getBitrate());
        }

        // Stream metadata carries no artist, album or year, so values left by an earlier track are
        // blanked.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";

        radio.trackDescription = item.getDescription();

        radio.showingTrackInfo = true;

        // The scroll is reset before showDialog, so the dialog does not keep an earlier track's
        // offset.
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
