/*
 * Builds the track info dialog contents for one AudioItem from a station metadata callback and
 * writes them into fields on the Radio123507 it holds. The earlier task and dialog 3 are cleared
 * first. Then the title, a five-line station block and the description are set, the showing flag
 * and scroll are reset, and dialog 2 is shown to read those fields. Only real metadata adds the
 * song title and the block.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the track info fields from station metadata and shows dialog 2 in place of dialog 3.
 */
final class Radio123507MetadataCallback implements StreamStatsListener {
    /**
     * Activity that receives the fields and owns dialogs 2 and 3.
     */
    final Radio123507 radio;
    /**
     * Supplies the title that starts the dialog title, and the description.
     */
    final AudioItem item;

    Radio123507MetadataCallback(Radio123507 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(MetadataInfo metadata) {
        // Removing dialog 3 and resetting the state first keeps earlier track values out of the
        // new dialog.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // Identity check: only null or the shared empty() instance falls back to the bare title
        // with no station block.
        if (metadata == null || metadata == MetadataInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            // An empty string, so the previous track's block does not remain.
            radio.trackInfoShoutcast = "";
        } else {
            // One separator value is used both for the blank line in the title and between the
            // block lines.
            String lineSep = System.getProperty("line.separator");
            // metadata.getSongTitle() must be non-null. If non-empty, it follows the title after
            // a blank line, e.g. "Title" and "Live" give "Title\n\nLive" with a "\n" separator.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            int status = metadata.getStatus();
            // Any non-zero status is shown as online.
            String statusText = status != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            sb.append(statusText).append(lineSep);
            // Two format arguments: current listeners first, unique listeners second.
            sb.append(radio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSep);
            // Peak and maximum listeners each take a single format argument.
            sb.append(radio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineSep);
            sb.append(radio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineSep);
            String bitrateText = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
            // No separator after the bitrate, so five lines are joined by four separators.
            sb.append(bitrateText);

            // Set even when all counts are zero, since only the empty() instance skips the block.
            radio.trackInfoShoutcast = sb.toString();
        }

        // Station metadata supplies no artist, album or year; the description always comes from
        // the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // The flag is set and the scroll reset before the dialog is shown.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
