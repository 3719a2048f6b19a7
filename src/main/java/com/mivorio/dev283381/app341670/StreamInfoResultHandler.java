/*
 * Fills the track info fields once stream statistics arrive, then shows dialog 2 in place of
 * dialog 3. With usable metadata, the title gains the current song and a status block lists online
 * state, listeners, peak, maximum and bitrate. Otherwise only the item's title and description
 * remain. Artist, album and year are blanked in both cases.
 */
package com.mivorio.dev283381.app341670;

final class StreamInfoResultHandler implements
        StreamStatsListener {
    final Radio123481 radio;
    final AudioItem item;

    StreamInfoResultHandler(Radio123481 r, AudioItem i) {
        this.radio = r;
        this.item = i;
    }

    @Override
    public final void onMetadataReceived(MetadataInfo streamInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // empty() is compared by reference, so only that shared instance counts as no data.
        if (streamInfo != null && streamInfo != MetadataInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // When there is a song title, it is placed two line breaks below the title.
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status counts as online, and zero counts as offline.
            String onlineMessage = streamInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);

            // Five lines joined by the system separator, each formatted from a string resource
            // with the stream's numbers.
            radio.trackInfoShoutcast = onlineMessage + lineSeparator
                    + radio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            // Cleared so that status text from an earlier stream is not shown.
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
