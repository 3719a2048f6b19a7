/*
 * Takes stream statistics for one item, fills the radio's shared track-info fields from them, then
 * opens dialog 2. When stats are present, the title gets the song title appended and a multi-line
 * status text is built; with null or the empty instance, only the item title is kept. Artist,
 * album and year are always blanked and the description always comes from the item, so values from
 * an earlier display never carry over.
 */
package com.mivorio.dev283381.app341670;

final class AltStreamMetadataCallback implements StreamStatsListener {
    final Radio123486 radio;
    final AudioItem item;

    AltStreamMetadataCallback(Radio123486 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(MetadataInfo metadata) {
        // Close the loading dialog before showing the track info dialog
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // The comparison is by reference, so only the exact instance from MetadataInfo.empty()
        // counts as no data, along with null.
        if (metadata != null && metadata != MetadataInfo.empty()) {
            String lf = System.getProperty("line.separator");
            // With a song title, the title becomes the item title, a blank line, then the
            // song title.
            if (metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + lf + lf + metadata.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();

            StringBuilder shoutcastInfo = new StringBuilder();
            // Any nonzero status reads as online and zero as offline; each later line is joined
            // with the platform line separator.
            shoutcastInfo.append((metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            shoutcastInfo.append(lf);
            // Current and unique listener counts share one formatted line.
            shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            shoutcastInfo.append(lf);
            shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            shoutcastInfo.append(lf);
            shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            shoutcastInfo.append(lf);
            shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = shoutcastInfo.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // All fields are set before the dialog is shown.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        // Show the track info dialog
        radio.showDialog(2);
    }
}
