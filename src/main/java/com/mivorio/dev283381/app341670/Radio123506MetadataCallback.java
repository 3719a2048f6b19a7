/*
 * Turns a station metadata callback into the contents of the track info dialog for one AudioItem.
 * It writes the result into fields on the Radio123506 it holds, then clears the pending track info
 * task and replaces dialog 3 with dialog 2, so dialog 2 reads only what this call just stored. The
 * title and description come from the item. The song title and a five-line status block come from
 * the metadata when it is real.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the track info fields from station metadata and shows dialog 2 in place of dialog 3.
 */
final class Radio123506MetadataCallback implements StreamStatsListener {
    /**
     * Activity whose track info fields are written and whose dialogs are switched.
     */
    final Radio123506 radio;
    /**
     * Item the info is shown for; it supplies the base title and the description.
     */
    final AudioItem item;

    Radio123506MetadataCallback(Radio123506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(MetadataInfo metadata) {
        // Dialog 3 is removed and the state reset before any field is set, so nothing from an
        // earlier track survives.
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        String baseTitle = item.getTitle();
        // Compared by identity, so only the shared empty() instance counts as no metadata; other
        // instances with blank values still build the block.
        if (metadata != null && metadata != MetadataInfo.empty()) {
            // Read once per call, so every join in the title and in the block uses the same
            // platform separator.
            String lineSep = System.getProperty("line.separator");
            // metadata.getSongTitle() must not return null here. A non-empty song title goes
            // below the title after a blank line, e.g. "Title" and "Live" give "Title\n\nLive"
            // where the separator is "\n".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = baseTitle + lineSep + lineSep + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = baseTitle;
            }

            StringBuilder sb = new StringBuilder();
            int status = metadata.getStatus();
            // Any non-zero status counts as online.
            String statusText = status != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            sb.append(statusText).append(lineSep);
            // The listeners string takes two arguments: current first, unique second.
            sb.append(radio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSep);
            // Peak and maximum listeners each fill a one-argument format string and end with a
            // separator.
            sb.append(radio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineSep);
            sb.append(radio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineSep);
            String bitrateLabel = radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
            // Bitrate comes last with no trailing separator, so the block is five lines joined by
            // four separators.
            sb.append(bitrateLabel);

            // Stored even when every count is zero, as long as the instance is not empty().
            radio.trackInfoShoutcast = sb.toString();
        } else {
            // Null metadata or the empty() instance leaves the title bare and the station block an
            // empty string, so the dialog shows no stats from another track.
            radio.trackInfoTitle = baseTitle;
            radio.trackInfoShoutcast = "";
        }

        // Station metadata carries no artist, album or year; the description always comes from the
        // item.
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
