/*
 * Receives station metadata for one stream item and builds the track info dialog from it. Dialog
 * 3, the lookup task and the pending item are cleared first. The title and stream statistics are
 * then filled or blanked, the tag fields are blanked, and dialog 2 is shown.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills Radio123514's track info fields for a live stream from its station metadata, then swaps
 * loading dialog 3 for dialog 2.
 */
final class Radio123514MetadataCallback implements StreamStatsListener {
	private final Radio123514 radio;
	private final AudioItem item;

	Radio123514MetadataCallback(Radio123514 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(MetadataInfo metadata) {
		radio.removeDialog(3);
		Radio123514.clearTrackInfoTask(radio);
		Radio123514.clearPendingTrackInfoItem(radio);
		// Null, or the MetadataInfo.empty() instance itself, means no metadata: the title only.
		if (metadata == null || metadata == MetadataInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			// The song playing follows the title after a blank line.
			String nl = System.getProperty("line.separator");
			// An empty song title leaves the item title on its own.
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Jazz FM" with song "Blue" gives "Jazz FM", two line
				// separators, then "Blue".
				radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline, any other as online; then listeners, peak, max and bitrate.
			radio.trackInfoShoutcast = radio.getString(metadata.getStatus() == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online)
					+ nl + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ nl + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ nl + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ nl + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		// Station metadata carries no tags, so artist, album and year are always blank here.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Set before showDialog(2) so the open dialog is tracked.
		radio.showingTrackInfo = true;
		Radio123514.resetTrackInfoScroll(radio);
		radio.showDialog(2);
	}
}
