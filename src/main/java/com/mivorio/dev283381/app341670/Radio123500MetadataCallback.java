/*
 * Turns metadata fetched for one station item into the Radio123500 track info fields, then opens
 * dialog 2 in place of dialog 3. The item passed to the constructor supplies the title and
 * description, and the metadata adds the song title plus lines for status, listeners and bitrate.
 */
package com.mivorio.dev283381.app341670;

final class Radio123500MetadataCallback implements StreamStatsListener {
	final Radio123500 radio;

	final AudioItem item;

	Radio123500MetadataCallback(Radio123500 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(MetadataInfo metadataInfo) {
		radio.removeDialog(3);
		// The loading dialog and the task state are cleared first, so the item no longer counts as
		// loading when the info dialog appears.
		radio.clearTrackInfoTask();

		// Null or the empty instance (identity check) leaves just the item title and no stream
		// details.
		if (metadataInfo == null || metadataInfo == MetadataInfo.empty()) {
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";

		} else {
			String nl = System.getProperty("line.separator");

			// An empty song title leaves the item title alone; otherwise it follows two
			// separators.
			if (metadataInfo.getSongTitle().length() > 0) {
				// Example: item title A and song title B give A, an empty line, then B, because
				// two separators follow A.
				radio.trackTitle = item.getTitle() + nl + nl + metadataInfo.getSongTitle();
			} else {
				radio.trackTitle = item.getTitle();
			}

			// A non-zero status means online. Listener counts, peak, max and bitrate each take one
			// line.
			radio.trackShoutcast = (metadataInfo.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)) + nl
					+ radio.getString(R.string.metadata_current_listeners,
							metadataInfo.getCurrentListeners(), metadataInfo.getUniqueListeners()) + nl
					+ radio.getString(R.string.metadata_peak_listeners,
							metadataInfo.getPeakListeners()) + nl
					+ radio.getString(R.string.metadata_max_listeners,
							metadataInfo.getMaxListeners()) + nl
					+ radio.getString(R.string.metadata_bitrate,
							metadataInfo.getBitrate());
		}

		// Metadata never supplies artist, album or year.
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();

		radio.showingTrackInfo = true;

		radio.resetTrackInfoScroll();
		radio.showDialog(2);
	}
}
