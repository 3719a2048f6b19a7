package com.mivorio.dev283381.app341670;

/**
 * Fills the track-info fields from a track lookup result, then shows dialog 2.
 */
final class Radio123509InfoCallback implements TrackInfoListener {
	final Radio123509 radio;
	final AudioItem item;

	Radio123509InfoCallback(final Radio123509 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		// Closes dialog 3 and ends the lookup task before the fields change.
		this.radio.removeDialog(3);
		this.radio.clearTrackInfoTask();
		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year empty instead of null. The title and
		// description always come from the item.
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// Track lookups carry no stream metadata, so the Shoutcast text is cleared.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.showingTrackInfo = true;
		this.radio.resetTrackInfoScroll();
		this.radio.showDialog(2);
	}
}
