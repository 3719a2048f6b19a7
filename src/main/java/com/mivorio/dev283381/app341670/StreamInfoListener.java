/*
 * Turns stream metadata into the track-info text fields of the Radio123495 instance for one item,
 * then shows dialog 2. It removes dialog 3 and clears the track-info task first. It then writes
 * every track text field, so nothing from an earlier item remains, resets the scroll and only then
 * shows the dialog, which reads the fields just set.
 */
package com.mivorio.dev283381.app341670;

final class StreamInfoListener
    implements StreamStatsListener {
    StreamInfoListener(Radio123495 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(MetadataInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // Null and the shared empty instance, compared by reference, both leave only the item
        // title and no status text.
        if ((info == null) || (info == MetadataInfo.empty())) {
            radio.trackTitleText = item.getTitle();
            radio.trackShoutcastText = "";
        }
        else {
            String nl = System.getProperty("line.separator");
            // Without a song title, the title stays alone rather than ending in two blank
            // separators.
            if (info.getSongTitle().length() > 0)
                radio.trackTitleText = item.getTitle() + nl + nl + info.getSongTitle();
            else
                radio.trackTitleText = item.getTitle();

            radio.trackShoutcastText = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + nl + radio.getString(R.string.metadata_current_listeners,
                info.getCurrentListeners(), info.getUniqueListeners()) + nl + radio.getString(R.string.metadata_peak_listeners,
                info.getPeakListeners()) + nl + radio.getString(R.string.metadata_max_listeners,
                info.getMaxListeners()) + nl + radio.getString(R.string.metadata_bitrate,
                info.getBitrate());
        }

        radio.trackArtistText = "";
        radio.trackAlbumText = "";
        radio.trackYearText = "";
        radio.trackDescriptionText = item.getDescription();
                
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }

    final Radio123495 radio;
    final AudioItem item;
}
