/*
 * Turns received stream metadata into the track info dialog. It removes dialog 3 and clears the
 * pending task. It then fills the activity's title, stats text and description, blanks artist,
 * album and year, and shows dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class Radio123484StatsCallback implements StreamStatsListener {

	final Radio123484 radio;
	final AudioItem item;
	
	Radio123484StatsCallback(Radio123484 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(MetadataInfo metadataInfo) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		// This compares references with what MetadataInfo.empty() returns; null or that object
		// takes the else branch, which has the plain title and no stats.
		if (metadataInfo != null && metadataInfo != MetadataInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			if (metadataInfo.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadataInfo.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder sb = new StringBuilder();

			// Builds five lines: online when status is nonzero and offline otherwise, then current
			// and unique listeners, peak, maximum and bitrate, joined by the platform line
			// separator.
			sb.append(metadataInfo.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newLine);
			sb.append(radio.getString(R.string.metadata_current_listeners, metadataInfo.getCurrentListeners(), metadataInfo.getUniqueListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_peak_listeners, metadataInfo.getPeakListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_max_listeners, metadataInfo.getMaxListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_bitrate, metadataInfo.getBitrate()));

			radio.trackInfoShoutcast = sb.toString();

		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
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
