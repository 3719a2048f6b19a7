/*
 * Callback for the stream statistics of one playlist item. It removes dialog 3, forgets the track
 * info task, fills the screen's track info fields from the item and the stats, resets the scroll
 * and opens dialog 2. Artist, album and year are always blank.
 */
package com.mivorio.dev283381.app341670;

final class Radio123496MetadataCallback
    implements StreamStatsListener {
    Radio123496MetadataCallback(Radio123496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(MetadataInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // A null result, or one identical to MetadataInfo.empty(), falls back to the item title
        // with no status block.
        if ((info == null) || (info == MetadataInfo.empty())) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else {
            String nl = System.getProperty("line.separator");
            // Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line breaks, then
            // "Blue".
            if (info.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();

            // Any non-zero status reads as online, and each statistic goes on its own line.
            radio.trackInfoShoutcast = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + nl + radio.getString(R.string.metadata_current_listeners,
                info.getCurrentListeners(), info.getUniqueListeners()) + nl + radio.getString(R.string.metadata_peak_listeners,
                info.getPeakListeners()) + nl + radio.getString(R.string.metadata_max_listeners,
                info.getMaxListeners()) + nl + radio.getString(R.string.metadata_bitrate,
                info.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
                
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }

    final Radio123496 radio;
    final AudioItem item;
}
