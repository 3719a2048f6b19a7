/*
 * Takes stream metadata for an item and fills the activity's track-info fields, then opens dialog
 * 2. The title always starts with the item's title. A stats text is built only when real metadata
 * arrives.
 */
package com.mivorio.dev283381.app341670;

final class Radio123509MetadataCallback implements StreamStatsListener {
	final Radio123509 radio;
	final AudioItem item;

	Radio123509MetadataCallback(final Radio123509 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(final MetadataInfo info) {
		this.radio.removeDialog(3);
		this.radio.clearTrackInfoTask();
		// A null or empty result gives just the item's title with no stats text.
		if ((info == null) || (info == MetadataInfo.empty())) {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		} else {
			final String newline = System.getProperty("line.separator");
			// A non-empty song title goes under the title after a blank line.
			if (info.getSongTitle().length() > 0) {
				// For example, item "Jazz" and song "Blue" give "Jazz", a blank line, then "Blue".
				this.radio.trackInfoTitle = this.item.getTitle() + newline
						+ newline + info.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			final StringBuilder shoutcastMsg = new StringBuilder();
			// Any nonzero status counts as online, and only 0 shows offline. Each stats line ends
			// with the platform line separator except the bitrate line.
			shoutcastMsg.append(info.getStatus() != 0 ? this.radio
					.getString(R.string.metadata_status_online) : this.radio
					.getString(R.string.metadata_status_offline)).append(
							newline);
			shoutcastMsg.append(this.radio.getString(
					R.string.metadata_current_listeners,
					info.getCurrentListeners(),
					info.getUniqueListeners())).append(newline);
			shoutcastMsg.append(
					this.radio.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(
					newline);
			shoutcastMsg.append(
					this.radio.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(
					newline);
			shoutcastMsg.append(this.radio.getString(
					R.string.metadata_bitrate, info
							.getBitrate()));
			this.radio.trackInfoShoutcast = shoutcastMsg.toString();
		}
		// Artist, album and year are always blank for stream metadata.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.showingTrackInfo = true;
		this.radio.resetTrackInfoScroll();
		this.radio.showDialog(2);
	}
}
