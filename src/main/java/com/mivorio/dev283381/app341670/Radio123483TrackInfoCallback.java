/*
 * Handles fetched track info: removes dialog 3, clears the pending task, copies the item's title
 * and description and the fetched artist, album and year into the activity, then shows dialog 2.
 */
package com.mivorio.dev283381.app341670;

final class Radio123483TrackInfoCallback implements TrackInfoListener {

	final Radio123483 radio;
	final AudioItem item;
	
	Radio123483TrackInfoCallback(Radio123483 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.trackInfoTitle = item.getTitle();
		// A null result still shows dialog 2, with artist, album and year emptied rather than left
		// from an earlier lookup.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.resetTrackInfoScroll();
		radio.showDialog(2);
	}

}
