/*
 * Turns a stream statistics lookup for the item captured at construction into the text of dialog
 * 2, after closing dialog 3 and the pending task.
 */
package com.mivorio.dev283381.app341670;

final class Radio123494MetadataCallback implements StreamStatsListener {
    final Radio123494 radio;
    final AudioItem audioItem;

    Radio123494MetadataCallback(Radio123494 activity, AudioItem currentItem) {
        this.radio = activity;
        this.audioItem = currentItem;
    }

    /**
     * Builds the info dialog text from stream metadata. Null, or the same instance as
     * MetadataInfo.empty(), shows only the item's title with no stream status.
     */
    @Override // com.mivorio.dev283381.app341670.StreamStatsListener
    public final void onMetadataReceived(MetadataInfo metadata) {
        // Dialog 3 is removed first, on both branches.
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        // An empty instance that is not the one MetadataInfo.empty() returns goes to the full
        // branch.
        if (metadata == null || metadata == MetadataInfo.empty()) {
            this.radio.trackInfoTitle = this.audioItem.getTitle();
            // Stream text is emptied on this branch so no earlier statistics remain.
            this.radio.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator. A non-empty current song follows
            // the title after one blank line.
            String newLine = System.getProperty("line.separator");
            // Example: with a newline separator, item title A and song B give A, a blank line,
            // then B.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.audioItem.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.audioItem.getTitle();
            }
            // A status of 0 shows offline. Any other value shows online.
            String shoutcastStatus = metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            // Five lines: status, current and unique listeners, peak listeners, maximum listeners
            // and bitrate, each taken from a string resource.
            this.radio.trackInfoShoutcast = shoutcastStatus + newLine + this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine + this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine + this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine + this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Artist, album and year are always blank for stream metadata.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // The description comes from the item on both branches.
        this.radio.trackInfoDescription = this.audioItem.getDescription();
        this.radio.showingTrackInfo = true;
        this.radio.resetTrackInfoScroll();
        this.radio.showDialog(2);
    }
}
