/*
 * Turns stream metadata for one AudioItem into the text fields of Radio123489 and opens dialog 2,
 * after removing dialog 3 and clearing the task reference. Without metadata only the item title is
 * used and the status text is empty. Otherwise the song title follows after a blank line, and a
 * status block with listener counts and bitrate is built from string resources. Artist, album and
 * year are emptied in every case.
 */
package com.mivorio.dev283381.app341670;

@SuppressWarnings("synthetic-access")
final class StreamMetadataInfoUpdater implements StreamStatsListener {
    final Radio123489 radio;
    final AudioItem item;

    StreamMetadataInfoUpdater(final Radio123489 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(final MetadataInfo metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // Only the shared MetadataInfo.empty() instance counts as empty, since the check is by
        // identity.
        if (metadata == null || metadata == MetadataInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            final StringBuilder sb = new StringBuilder();
            // Any nonzero status selects the online text; only 0 selects offline.
            if (metadata.getStatus() != 0) {
                sb
                        .append(radio.getString(R.string.metadata_status_online))
                        .append(newLine);
            } else {
                sb
                        .append(radio.getString(R.string.metadata_status_offline))
                        .append(newLine);
            }
            sb
                    .append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newLine);
            sb
                    .append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newLine);
            sb
                    .append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newLine);
            // No separator follows the bitrate, so the block ends without a newline.
            sb
                    .append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

            radio.trackInfoShoutcast = sb.toString();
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
