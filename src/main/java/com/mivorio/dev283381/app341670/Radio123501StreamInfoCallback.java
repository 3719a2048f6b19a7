/*
 * Fills the track-info fields from stream metadata for one item and shows dialog 2, after closing
 * dialog 3 and dropping the finished task. Artist, album and year are always blanked; the metadata
 * goes into the title and the shoutcast text.
 */
package com.mivorio.dev283381.app341670;

final class Radio123501StreamInfoCallback implements StreamStatsListener {
    final Radio123501 radio;
    final AudioItem item;
    
    
    Radio123501StreamInfoCallback(Radio123501 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    
    @Override
    public final void onMetadataReceived(MetadataInfo metadataInfo) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // The metadata is compared by reference with MetadataInfo.empty(); in either case the item
        // keeps its plain title and gets no shoutcast text.
        if (metadataInfo == null || metadataInfo == MetadataInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (metadataInfo.getSongTitle().length() > 0) {
                // With item title A, song title B and a line separator of \n, the title becomes
                // A\n\nB.
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadataInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            String status;
            // Any non-zero status reads as online and only 0 as offline; the five stats lines are
            // then joined with the platform line separator.
            if (metadataInfo.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }
            radio.trackInfoShoutcast =
                status + newline +
                radio.getString(R.string.metadata_current_listeners, metadataInfo.getCurrentListeners(), metadataInfo.getUniqueListeners()) + newline +
                radio.getString(R.string.metadata_peak_listeners, metadataInfo.getPeakListeners()) + newline +
                radio.getString(R.string.metadata_max_listeners, metadataInfo.getMaxListeners()) + newline +
                radio.getString(R.string.metadata_bitrate, metadataInfo.getBitrate());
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
