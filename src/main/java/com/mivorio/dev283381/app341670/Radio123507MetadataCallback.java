package com.mivorio.dev283381.app341670;

/**
 * Fills the track info fields from station metadata and shows dialog 2 in place of dialog 3.
 */
final class Radio123507MetadataCallback implements StreamStatsListener {
    final Radio123507 radio;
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
            String fallbackTitle = item.getTitle();
            radio.trackInfoTitle = fallbackTitle;
            radio.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            String description = metadata.getSongTitle();
            // metadata.getSongTitle() must be non-null. If non-empty, it follows the title after
            // a blank line, e.g. "Title" and "Live" give "Title\n\nLive" with a "\n" separator.
            int descLen = description.length();
            if (descLen > 0) {
                String titleWithDesc = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
                radio.trackInfoTitle = titleWithDesc;
            } else {
                String title = item.getTitle();
                radio.trackInfoTitle = title;
            }

            StringBuilder sb = new StringBuilder();
            int status = metadata.getStatus();
            // Any non-zero status is shown as online.
            String statusText = status != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            sb.append(statusText).append(lineSep);
            // Two format arguments: current listeners first, unique listeners second.
            Object[] listenersArgs = new Object[2];
            int currentListeners = metadata.getCurrentListeners();
            Integer currentInt = Integer.valueOf(currentListeners);
            listenersArgs[0] = currentInt;
            int uniqueListeners = metadata.getUniqueListeners();
            Integer uniqueInt = Integer.valueOf(uniqueListeners);
            listenersArgs[1] = uniqueInt;
            String listenersText = radio.getString(R.string.metadata_current_listeners, listenersArgs);
            sb.append(listenersText).append(lineSep);
            Object[] peakArg = new Object[1];
            int peakListeners = metadata.getPeakListeners();
            Integer peakInt = Integer.valueOf(peakListeners);
            peakArg[0] = peakInt;
            String peakText = radio.getString(R.string.metadata_peak_listeners, peakArg);
            sb.append(peakText).append(lineSep);
            Object[] maxArg = new Object[1];
            int maxListeners = metadata.getMaxListeners();
            Integer maxInt = Integer.valueOf(maxListeners);
            maxArg[0] = maxInt;
            String maxText = radio.getString(R.string.metadata_max_listeners, maxArg);
            sb.append(maxText).append(lineSep);
            Object[] bitrateArg = new Object[1];
            int bitrate = metadata.getBitrate();
            Integer bitrateInt = Integer.valueOf(bitrate);
            bitrateArg[0] = bitrateInt;
            String bitrateText = radio.getString(R.string.metadata_bitrate, bitrateArg);
            // No separator after the bitrate, so five lines are joined by four separators.
            sb.append(bitrateText);

            String shoutcast = sb.toString();
            radio.trackInfoShoutcast = shoutcast;
        }

        // Station metadata supplies no artist, album or year; the description always comes from
        // the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        String description = item.getDescription();
        radio.trackInfoDescription = description;
        // The flag is set and the scroll reset before the dialog is shown.
        radio.showingTrackInfo = true;
        radio.resetTrackInfoScroll();
        radio.showDialog(2);
    }
}
