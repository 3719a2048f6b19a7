/*
 * Callback for one track info request. Whichever entry point runs fills all five of the activity's
 * track info strings for the given item, then show() swaps the progress dialog for the info
 * dialog. Each path writes every field and clears the ones its source lacks, so values from an
 * earlier item never carry over. The title and description always come from the AudioItem given at
 * construction.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills Radio123492's track info fields from the tags of a file or the metadata of a live stream,
 * then removes dialog 3 and shows dialog 2.
 */
final class Radio123492TrackInfoCallback implements TrackInfoListener, StreamStatsListener {
    final Radio123492 radio;
    final AudioItem item;

    Radio123492TrackInfoCallback(Radio123492 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Takes the tags of a file. A null result leaves artist, album and year empty.
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        radio.trackInfoTitle = item.getTitle();
        // Each field checks trackInfo for null on its own; a getter's result is stored as it is.
        radio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        radio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        radio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        // File tags carry no stream statistics, so the statistics text is cleared.
        radio.trackInfoShoutcast = "";
        show();
    }

    /**
     * Takes a live stream's song title and server status; the shared empty instance, compared by
     * reference, is handled like null.
     */
    @Override
    public void onMetadataReceived(MetadataInfo info) {
        // The plain title is set first, so it stays when the metadata is null, empty or has no
        // song title.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        if (info != null && info != MetadataInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // Example: title "Station" and song "Song" give "Station", a blank line, then "Song".
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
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
        }
        // Stream metadata has no artist, album or year, so these are cleared after the stream
        // fields are set.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        show();
    }

    /** Shows dialog 2 in place of the progress dialog 3. */
    private void show() {
        radio.removeDialog(3);
        // The pending request is cleared before the dialog opens, on both paths.
        radio.clearTrackInfoTask();
        radio.trackInfoDescription = item.getDescription();
        // The dismiss and cancel listeners clear this flag again.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
