/*
 * When a tag lookup returns, closes dialog 3, clears the pending task, writes title, description
 * and tag fields into radio, and opens dialog 2.
 */
package com.mivorio.dev283381.app341670;

/**
 * Fills the track info fields for one item from tag data. A null info leaves artist, album and
 * year empty.
 */
final class Radio123511TrackInfoCallback implements TrackInfoListener {

	@Override
	public final void onTrackInfo(TrackInfo info) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Tag data carries no stream status, so that text is cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Every field, the showing flag and the scroll reset are set before showDialog(2) is
		// called.
		radio.showingTrackInfo = true;
		radio.resetTrackInfoScroll();
		radio.showDialog(2);
	}
	
	Radio123511TrackInfoCallback(Radio123511 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	final Radio123511 radio;
	final AudioItem item;

}
