/*
 * Fills the radio's track-info fields from a stream-statistics result and the audio item, then
 * shows dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class AltRadioMetadataCallback implements StreamStatsListener {

	@Override
	public final void onMetadataReceived(MetadataInfo result) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		// A null result or the shared empty instance, compared by identity, shows only the item
		// title and blank stats text.
		if (result != null && 
				result != MetadataInfo.empty()) {
			String newLine = 
					System.getProperty("line.separator");
			String songTitle = result.getSongTitle();
			
			// An empty song title leaves just the item title; otherwise title "Jazz FM" and song
			// "Blue" give "Jazz FM", two line breaks, then "Blue".
			if (songTitle.length() > 0) {
				radio.trackInfoTitle = 
						item.getTitle()+newLine+newLine+songTitle;
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline and any other value as online; five formatted lines are
			// joined with the platform line separator.
			radio.trackInfoShoutcast = 
					radio.getString((result.getStatus() == 0 ? 
							R.string.metadata_status_offline : 
								R.string.metadata_status_online))+newLine+
					radio.getString(R.string.metadata_current_listeners, 
							result.getCurrentListeners(), result.getUniqueListeners())+newLine+
					radio.getString(R.string.metadata_peak_listeners, 
							result.getPeakListeners())+newLine+
					radio.getString(R.string.metadata_max_listeners, 
							result.getMaxListeners())+newLine+
					radio.getString(R.string.metadata_bitrate, 
							result.getBitrate());
		} else {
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
	
	AltRadioMetadataCallback(Radio123512 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	final Radio123512 radio;
	final AudioItem item;

}
